/*
 * Lists the user's past PRESS results in pages of ten, loading the next page when the scroll
 * listener reports the end of a scroll. One lazily created REST client handles every page. Its
 * callback appends rows to currentResults, records the backend total and moves currentPageNumber
 * forward. Paging stops, and the listener is removed, once the loaded count reaches that total. An
 * empty or null response shows a warning that closes the screen when dismissed, and a tapped row
 * opens PRESSQuestionnaireActivity with the questionnaire id, answer id and name, so the answered
 * version loads.
 */
package com.garnenix.membersapp.PRESS;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.MasterRecyclerViewScrollListener;
import com.garnenix.membersapp.components.PressQuestionnaireResultsResponseModel;
import com.garnenix.membersapp.components.PressQuestionnaireResultsResponseModel.QuestionnaireResult;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;

import java.util.List;

public class PRESSResultsActivity extends MMMActivity {

    /**
     * Sent as the page size with every history request.
     */
    private static final int itemsPerPage = 10;

    private RecyclerView mRecyclerView;
    private ProgressDialog progress;
    private RestAPIClient restAPIClient;
    /**
     * Kept in a field so it can be removed once every result has been loaded.
     */
    private MasterRecyclerViewScrollListener onScrollListener;
    private List<QuestionnaireResult> currentResults;
    /**
     * Stays null until the first response arrives; null means the total is unknown, which always
     * lets the next request go out.
     */
    private Integer totalResultEntriesInBackend;
    /**
     * One-based and advanced when a page's rows arrive, so successive calls ask for pages 1, 2, 3
     * and so on, and a page whose request failed is asked for again.
     */
    private int currentPageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout and recycler view id of the modules screen.
        setContentView(R.layout.activity_press_main);
        addFirebaseAnalitycsEvent("press_results_page");
        mRecyclerView    = findViewById(R.id.rv_questionnaries);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Each onScrollUpFinished report asks for the next page; queryNextHistoryResults decides
        // whether one is still needed.
        onScrollListener = new MasterRecyclerViewScrollListener(new MasterRecyclerViewScrollListener.OnMasterRecyclerViewScrollCallback() {
            @Override
            public void onScrollUpFinished() {
                queryNextHistoryResults();
            }
        });

        mRecyclerView.addOnScrollListener(onScrollListener);

        // The first request; currentResults and the total are still null here, so it always goes
        // out.
        queryNextHistoryResults();
    }

    /**
     * Creates the client once on the first call and reuses it, so one set of callbacks handles
     * every page. It then either requests page currentPageNumber or stops paging.
     */
    private void queryNextHistoryResults(){
        if (restAPIClient == null) {
            restAPIClient = new RestAPIClient(new RestApiClientInt<PressQuestionnaireResultsResponseModel>() {
                @Override
                public void response(PressQuestionnaireResultsResponseModel res) {
                    if(res != null) {
                        // The total is refreshed from each response and compared against the
                        // loaded count on the next call.
                        totalResultEntriesInBackend = res.itemsTotal;
                        if (totalResultEntriesInBackend > 0) {
                            if (res.QuestionnaireAnswer != null && res.QuestionnaireAnswer.size() > 0) {
                                currentPageNumber++;
                                if (currentResults == null) {
                                    // The first page's list is kept and later pages are appended
                                    // to it, so the one adapter lists every row loaded so far.
                                    currentResults = res.QuestionnaireAnswer;
                                } else {
                                    currentResults.addAll(res.QuestionnaireAnswer);
                                }

                                // After a first page of 10 and a second of 7, the size is 17, so
                                // the insert starts at 17 - 7 = 10 and covers 7 rows.
                                if (mRecyclerView.getAdapter() != null) {
                                    // Later pages are only inserted, so the list keeps its scroll position.
                                    mRecyclerView.getAdapter().notifyItemRangeInserted(currentResults.size() - res.QuestionnaireAnswer.size(), res.QuestionnaireAnswer.size());
                                } else mRecyclerView.setAdapter(new PressResultsAdapter(currentResults, new PRESSResultsActivityOnClick() {
                                    @Override
                                    public void onEntryClick(QuestionnaireResult questionnaireResult) {
                                        // Create and launch the specific questionnaire
                                        Intent intent = new Intent(PRESSResultsActivity.this, PRESSQuestionnaireActivity.class);
                                        // The numeric protected id is turned into a String,
                                        // because the questionnaire screen reads this extra with
                                        // getStringExtra.
                                        intent.putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_PROTECTED_ID, String.valueOf(questionnaireResult.questionnaireIdProtected));
                                        // Setting the answer id makes the questionnaire screen
                                        // load the answered version instead of the blank one.
                                        intent.putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_ANSWER_PROTECTED_ID, questionnaireResult.questionnaireAnswerIdProtected);
                                        intent.putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_NAME, questionnaireResult.name);
                                        startActivity(intent);
                                    }
                                }));
                            }
                        }
                        else {
                            // User does not have any questionnaries answered yet
                            UIHelper.promptMessage(getString(R.string.warning), getString(R.string.press_no_questionnaries_answered_warning), PRESSResultsActivity.this, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                    }
                    else {
                        // User does not have any questionnaries answered yet
                        UIHelper.promptMessage(getString(R.string.warning), getString(R.string.press_no_questionnaries_answered_warning), PRESSResultsActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                    // Runs for every successful response, including the warning paths.
                    OnProgressDismiss();
                }

                @Override
                public void failure() {
                    // A failed page leaves currentPageNumber unchanged, so the next scroll asks
                    // for the same page again.
                    OnProgressDismiss();
                    UIHelper.showGenericErrorMessage(PRESSResultsActivity.this);
                }

                @Override
                public void failure(PressQuestionnaireResultsResponseModel res) {
                    failure();
                }

            }, this);
        }

        // Stop paging once all results have been downloaded
        if (totalResultEntriesInBackend == null || (currentResults != null && currentResults.size() < totalResultEntriesInBackend)) {
            // Sent when the total is still unknown or fewer rows than the total are loaded. With a
            // total of 23, calls after 10 and 20 rows request pages 2 and 3, and the call after 23
            // rows removes the listener instead.
            OnProgressShow();
            restAPIClient.getPressResultsHistory(itemsPerPage, currentPageNumber);
        }
        else if (onScrollListener != null){
            mRecyclerView.removeOnScrollListener(onScrollListener);
        }
    }

    /**
     * Builds the dialog once and reuses it, so each page request shows the same dialog again.
     */
    public void OnProgressShow() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setTitle("");
            String finalText = this.getString(R.string.checking_data);
            SpannableStringBuilder builder = new SpannableStringBuilder(finalText);
            CustomTypefaceSpan span = new CustomTypefaceSpan("", tf);
            builder.setSpan(span, 0, finalText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            progress.setMessage(builder);
            progress.setIndeterminate(true);
        }
        progress.show();
    }

    public void OnProgressDismiss() {
        if (progress != null){
            progress.dismiss();
        }
    }

    /**
     * Passed to PressResultsAdapter; the implementation in the response callback opens the chosen
     * result.
     */
    public interface PRESSResultsActivityOnClick {
        void onEntryClick(QuestionnaireResult questionnaireResult);
    }
}
