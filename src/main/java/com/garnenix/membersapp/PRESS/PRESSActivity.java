/*
 * Lists the user's questionnaires, but only after the server confirms that the user has accepted
 * the disclaimer. onCreate shows a progress dialog and requests the disclaimer status. If the
 * disclaimer was accepted, loadPressActivity runs at once. If not, an agreement dialog opens:
 * accepting leads to loadPressActivity, and declining closes the activity. A null status or a
 * failed request shows a generic error toast and closes the activity. loadPressActivity sets the
 * layout, fetches the questionnaires and fills a RecyclerView whose row taps open
 * PRESSModuleActivity.
 */
package com.garnenix.membersapp.PRESS;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.PressAgreementDialogFragment;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.PRESS.PressDisclaimerStatus;
import com.garnenix.membersapp.model.PRESS.Questionnaire;
import com.garnenix.membersapp.model.PRESS.QuestionnariesResponseModel;
import com.garnenix.membersapp.network.RestAPIClient;

public class PRESSActivity extends MMMActivity implements SpinnerDialog
{
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PRESSAdapter mAdapter;

    /**
     * PRESSAdapter receives an implementation of this callback, defined inline in
     * loadPressActivity, which opens the tapped questionnaire.
     */
    public interface PRESSActivityOnClick
    {
        public void onPressModuleClick(Questionnaire q);
    }

    /**
     * Every OnProgressShow call creates a new dialog and stores it here, so OnProgressDismiss only
     * closes the most recently shown one.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The spinner covers the disclaimer request and is closed as soon as a response or failure
        // comes back.
        OnProgressShow();
        new RestAPIClient(new RestApiClientInt<PressDisclaimerStatus>() {
            @Override
            public void response ( PressDisclaimerStatus disclaimerStatus )
            {
                // The spinner is closed before branching so it does not stay on top of the
                // agreement dialog or the list.
                OnProgressDismiss();

                if ( disclaimerStatus != null )
                {
                    if (disclaimerStatus.disclaimerAccepted )
                    {
                        loadPressActivity();
                    }
                    else
                    {
                        // The user has not accepted yet, so they are asked before anything is
                        // loaded.
                        final PressAgreementDialogFragment pressAgreementDialogFragment = PressAgreementDialogFragment.newInstance();
                        pressAgreementDialogFragment.setOnDismissListener(new PressAgreementDialogFragment.OnDismissListener() {
                            @Override
                            public void onValidAcceptance ( )
                            {
                                pressAgreementDialogFragment.dismiss();
                                // The agreement dialog is dismissed first, and then the list is
                                // loaded, which also sets the content view.
                                loadPressActivity();
                            }

                            @Override
                            public void onDecline ( )
                            {
                                pressAgreementDialogFragment.dismiss();
                                // Declining closes the activity, so no questionnaires are ever
                                // requested.
                                finish();
                            }
                        });

                        pressAgreementDialogFragment.show(getFragmentManager(), PressAgreementDialogFragment.class.getSimpleName());
                    }
                }
                else
                {
                    // A null status is handled the same way as a network failure.
                    handlePressDisclaimerStatusError();
                }
            }

            @Override
            public void failure()
            {
                handlePressDisclaimerStatusError();
            }

            @Override
            public void failure(PressDisclaimerStatus failureMessage)
            {
                // The typed failure ignores its payload and falls through to the no-argument
                // failure.
                failure();
            }
        }, this).getUserPressDisclaimerStatus();
    }

    /**
     * Shows a generic error toast and closes the activity, so the user is never left on a screen
     * with no content view.
     */
    private void handlePressDisclaimerStatusError ( )
    {
        Toast.makeText(PRESSActivity.this, R.string.error_generic_message, Toast.LENGTH_LONG).show();
        finish();
    }

    private void loadPressActivity ( )
    {
        // The content view is set only here, so until the disclaimer is accepted this activity has
        // no layout of its own.
        setContentView( R.layout.activity_press_main );

        new RestAPIClient(new RestApiClientInt<QuestionnariesResponseModel>() {
            @Override
            public void response ( QuestionnariesResponseModel response )
            {

                // On a null response no adapter is set, the list stays empty, and only the spinner
                // is closed.
                if (response != null )
                {
                    mRecyclerView = findViewById(R.id.rv_my_expenses);

                    // use this setting to improve performance if you know that changes
                    // in content do not change the layout size of the RecyclerView
                    mRecyclerView.setHasFixedSize(true);

                    // use a linear layout manager
                    mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    mRecyclerView.setLayoutManager( mLayoutManager );

                    // Puts a divider between the rows
                    DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
                    mRecyclerView.addItemDecoration(decoration);

                    // specify an adapter
                    mAdapter = new PRESSAdapter(response.Questionnaires, new PRESSActivityOnClick()
                    {
                        @Override
                        public void onPressModuleClick(Questionnaire q)
                        {
                            Intent questionnaireIntent = new Intent(PRESSActivity.this, PRESSModuleActivity.class);
                            // These extra keys match
                            // PRESSModuleActivity.QUESTIONNAIRE_PROTECTED_ID and
                            // QUESTIONNAIRE_NAME, which that activity reads in its onCreate.
                            questionnaireIntent.putExtra("q_protectedId", q.QuestionnaireIdProtected);
                            questionnaireIntent.putExtra("q_name", q.Name);

                            startActivity(questionnaireIntent);
                        }
                    });
                    mRecyclerView.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();
                }

                // Runs on both branches, so the spinner closes even when the response is null.
                OnProgressDismiss();
            }

            @Override
            public void failure()
            {
                OnProgressDismiss();
            }

            @Override
            public void failure(QuestionnariesResponseModel failureMessage)
            {
                failure();
            }
        }, this).getPressQuestionaries();
    }

    @Override
    public void OnProgressShow()
    {
        progress = new ProgressDialog( this );
        progress.setTitle( "" );
        String checkingData = getString( R.string.checking_data );
        SpannableStringBuilder dataMessage = new SpannableStringBuilder( checkingData );
        // The span runs from index 0 to the string's length, so tf, a typeface inherited from
        // MMMActivity, styles the whole message.
        dataMessage.setSpan(new CustomTypefaceSpan( "", tf ), 0, checkingData.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        progress.setMessage( dataMessage );
        progress.setIndeterminate( true );
        progress.show();
    }

    @Override
    public void OnProgressDismiss()
    {
        // progress is assigned only in OnProgressShow, so this must not be called before
        // OnProgressShow has run at least once.
        progress.dismiss();
    }
}
