/*
 * Shows the list of PRESS questionnaires, but only after the server confirms that the user has
 * accepted the PRESS disclaimer. While that check runs a spinner is shown. An accepted status goes
 * straight to the list. Otherwise an agreement dialog is shown: accepting leads to the list and
 * declining closes the screen. A null status or a failed call shows a generic toast and finishes.
 * The list layout is only set and filled inside loadPressActivity, and tapping a row starts
 * PRESSQuestionnaireActivity with that questionnaire's protected id and name as extras.
 */
package com.garnenix.membersapp.PRESS;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

/**
 * Each RestAPIClient here is given this activity as its second constructor argument, next to the
 * callback that handles the result.
 */
public class PRESSModulesActivity extends MMMActivity  implements SpinnerDialog {
        private RecyclerView mRecyclerView;
        private RecyclerView.LayoutManager mLayoutManager;
        private PRESSModulesAdapter mAdapter;
        /**
         * Points to the dialog most recently built by OnProgressShow; OnProgressDismiss dismisses
         * whatever this holds, with no null check, so a show call has to come first.
         */
        ProgressDialog progress;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Check if user already accepted PRESS terms and conditions
            OnProgressShow();
            // This disclaimer request decides where the screen goes next: the list, the agreement
            // dialog, or an error that closes it.
            new RestAPIClient(new RestApiClientInt<PressDisclaimerStatus>() {
                @Override
                public void response(PressDisclaimerStatus res) {
                    // The spinner is dismissed before branching, so every outcome, including the
                    // error path that finishes, starts with no spinner showing.
                    OnProgressDismiss();
                    if (res != null) {
                        if (res.disclaimerAccepted) {
                            loadPressActivity();
                        }
                        else {
                            // User hasn't yet accepted PRESS terms and conditions, show form
                            final PressAgreementDialogFragment pressAgreementDialogFragment = PressAgreementDialogFragment.newInstance();
                            // Both listener paths dismiss the fragment themselves; acceptance goes
                            // on to load the list, while decline finishes the activity without
                            // loading anything.
                            pressAgreementDialogFragment.setOnDismissListener(new PressAgreementDialogFragment.OnDismissListener() {
                                @Override
                                public void onValidAcceptance() {
                                    pressAgreementDialogFragment.dismiss();
                                    loadPressActivity();
                                }

                                @Override
                                public void onDecline() {
                                    pressAgreementDialogFragment.dismiss();
                                    finish();
                                }
                            });
                            // The fragment is shown through the framework fragment manager and
                            // tagged with its class's simple name.
                            pressAgreementDialogFragment.show(getFragmentManager(), PressAgreementDialogFragment.class.getSimpleName());
                        }
                    }
                    else {
                        // Error : Can't find user's PRESS disclaimer acceptance
                        handlePressDisclaimerStatusError();
                    }
                }

                @Override
                public void failure() {
                    // Error : Can't find user's PRESS disclaimer acceptance
                    handlePressDisclaimerStatusError();
                }

                // A failure that carries a body is handled exactly like one without, so every
                // failed disclaimer call ends in the toast and finish.
                @Override
                public void failure(PressDisclaimerStatus res) {
                    // Error : Can't find user's PRESS disclaimer acceptance
                    failure();
                }

            }, this).getUserPressDisclaimerStatus();
        }

        /**
         * Used both for a null status and for a failed request; the toast is queued before finish
         * so the message still appears as the screen closes.
         */
        private void handlePressDisclaimerStatusError() {
            Toast.makeText(this, R.string.error_generic_message, Toast.LENGTH_LONG).show();
            finish();
        }

        /**
         * The content view is set here rather than in onCreate, so the list layout appears only
         * once the disclaimer is settled, and findViewById in the response below depends on this
         * having run first.
         */
        private void loadPressActivity() {
            setContentView(R.layout.activity_press_main);

            addFirebaseAnalitycsEvent("press_main_assessment_page");

            // Start the request to load the PRESS questionnaires
            new RestAPIClient(new RestApiClientInt<QuestionnariesResponseModel>() {
                @Override
                public void response(QuestionnariesResponseModel res) {
                    // A null response leaves the layout empty with no message; the spinner is
                    // still dismissed after the branch.
                    if(res != null) {
                        mRecyclerView    = findViewById(R.id.rv_questionnaries);
                        mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        // setHasFixedSize tells RecyclerView that changes to its items do not
                        // change its own size, so it can skip a full relayout on updates.
                        mRecyclerView.setHasFixedSize(true);

                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(),DividerItemDecoration.VERTICAL);
                        mRecyclerView.addItemDecoration(dividerItemDecoration);

                        // The click callback puts the protected id and name under the keys that
                        // PRESSQuestionnaireActivity reads in its onCreate, with no answer id, so
                        // that screen loads the blank questionnaire.
                        mAdapter = new PRESSModulesAdapter(res.Questionnaires, new PRESSActivityOnClick() {
                            @Override
                            public void onPressModuleClick(Questionnaire model) {

                                // Create and launch the specific questionnaire
                                Intent intent = new Intent(PRESSModulesActivity.this, PRESSQuestionnaireActivity.class);
                                intent.putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_PROTECTED_ID, model.QuestionnaireIdProtected);
                                intent.putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_NAME, model.Name);
                                startActivity(intent);
                            }
                        });
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                    OnProgressDismiss();
                }

                @Override
                public void failure() {
                    OnProgressDismiss();
                }

                @Override
                public void failure(QuestionnariesResponseModel res) {
                    failure();
                }

            }, this).getPressQuestionaries();
        }

        /**
         * Builds a new indeterminate dialog on every call, with the checking_data text covered
         * from index 0 to its length by a CustomTypefaceSpan using the inherited tf typeface.
         */
        @Override
        public void OnProgressShow() {
            progress = new ProgressDialog(this);
            progress.setTitle("");

            String  finalText = this.getString(R.string.checking_data);
            SpannableStringBuilder builder = new SpannableStringBuilder(finalText);
            CustomTypefaceSpan span = new CustomTypefaceSpan("",tf);
            builder.setSpan(span, 0, finalText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            progress.setMessage(builder);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        public void OnProgressDismiss() {
            progress.dismiss();
        }


        /**
         * Passed to PRESSModulesAdapter; the implementation in loadPressActivity opens the
         * questionnaire it is given.
         */
        public interface PRESSActivityOnClick {
            void onPressModuleClick(Questionnaire model);

        }

}
