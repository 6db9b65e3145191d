/*
 * Shows one PRESS questionnaire as ViewPager pages. It loads the blank questionnaire or an
 * answered one from the server, caches the user's choices by question index, and posts them after
 * a confirmation dialog. The PressModuleAdapterPagerDelegate methods record answers, turn pages,
 * test for the last page, return a stored answer and start submission. They share questionnaire
 * and questionnaireSize, both set when the load returns, and the questionAnswers map, which fills
 * as choices are made. A questionnaire counts as answered once it holds a non-empty Assessment,
 * and that lets back navigation skip the leave confirmation. Load and submit errors both show a
 * popup whose OK closes the screen.
 */
package com.garnenix.membersapp.PRESS;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.PRESS.AddQuestionnairesAnswersResponseModel;
import com.garnenix.membersapp.model.PRESS.PressQuestion;
import com.garnenix.membersapp.model.PRESS.PressQuestionAnswer;
import com.garnenix.membersapp.model.PRESS.PressQuestionPostAnswersModel;
import com.garnenix.membersapp.model.PRESS.Questionnaire;
import com.garnenix.membersapp.model.PRESS.QuestionnaireByIdResponseModel;
import com.garnenix.membersapp.network.RestAPIClient;

import java.util.HashMap;

/**
 * Acts as the spinner host for its own REST calls and as the pager delegate holding all answer
 * state for the pages.
 */
public class PRESSQuestionnaireActivity extends MMMActivity implements SpinnerDialog, PressModuleAdapterPagerDelegate {

    /**
     * Extra keys: the modules list sets id and name, while the results screen sets all three, and
     * only its answer id switches loading to the answered version.
     */
    public static final String QUESTIONNAIRE_PROTECTED_ID = "q_protectedId";
    public static final String QUESTIONNAIRE_NAME = "q_name";
    public static final String QUESTIONNAIRE_ANSWER_PROTECTED_ID = "q_answer_protectedId";

    private ProgressDialog progress;
    private ViewPager view_pager;
    private String questionnaireProtectedId;
    private String questionnaireName;
    private String questionnaireAnsweredProtectedId;
    private int questionnaireSize;
    private Questionnaire questionnaire;
    /**
     * Keys are question indexes as passed to onMultipleOptionsQuestionAnswered, and values are
     * chosen option ids. A new choice for the same index replaces the old one, so the size counts
     * distinct questions answered.
     */
    private final HashMap<Integer, Integer> questionAnswers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_module);

        // View pager
        view_pager = findViewById(R.id.view_pager);

        // Get extra
        Intent intent = getIntent();

        questionnaireProtectedId = intent.getStringExtra(QUESTIONNAIRE_PROTECTED_ID);
        questionnaireName = intent.getStringExtra(QUESTIONNAIRE_NAME);

        // Stays null when launched from the modules list, which never sets this extra;
        // refreshQuestionnaire branches on that.
        questionnaireAnsweredProtectedId = intent.getStringExtra(QUESTIONNAIRE_ANSWER_PROTECTED_ID);

        // The load is asynchronous, so the titles set below come from the intent extra, not from
        // the server response.
        refreshQuestionnaire();

        // Custom title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(questionnaireName);
        }
        // The title is set both on the support action bar, when there is one, and on the activity
        // itself.
        setTitle(questionnaireName);


        // Firebase event

        FirebaseAnalytics tracker = ((App) getApplicationContext()).getDefaultTracker();
        // The questionnaire name is sent under the same key as the event name, once per screen
        // creation.
        Bundle bundle = new Bundle();
        bundle.putString("press_assessment_started", questionnaireName);
        tracker.logEvent("press_assessment_started", bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow follows the same path as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleGoBackPressed();

                break;
            default:
                break;
        }

        // Returns true for every item, so the menu selection is treated as consumed in every case.
        return true;
    }

    @Override
    public void onBackPressed() {
        handleGoBackPressed();
    }

    /**
     * An answered questionnaire closes at once. Otherwise the user must confirm in a dialog,
     * because leaving drops the answers cached in questionAnswers.
     */
    private void handleGoBackPressed(){
        if (questionnaireAnsweredFromServer()){
            super.onBackPressed();
        }
        else {
            // Ask confirmation to leave if user didn't submit the answers to the questionnaire
            AlertDialog.Builder builder = new AlertDialog.Builder(PRESSQuestionnaireActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(questionnaireName).setMessage(getString(R.string.press_go_back_confirmation))
                    .setPositiveButton(getString(R.string.press_go_back), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Calls the superclass directly, because calling the overridden
                            // onBackPressed would route through handleGoBackPressed and show this
                            // dialog again.
                            PRESSQuestionnaireActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(getString(R.string.press_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

            // The back will be done if user confirmed above dialog or return to the questionnaire otherwise
        }
    }

    /**
     * Shows the spinner and requests the questionnaire. The callback fills questionnaire,
     * questionnaireSize and the pager adapter, or shows the exit popup when the body or its
     * Questionnaire is missing.
     */
    private void refreshQuestionnaire(){
        // Get questionnaire from server
        OnProgressShow();
        RestAPIClient client = new RestAPIClient(new RestApiClientInt<QuestionnaireByIdResponseModel>() {
            @Override
            public void response(QuestionnaireByIdResponseModel res) {
                if(res != null && res.Questionnaire != null) {
                    questionnaire = res.Questionnaire;
                    // The size is one more than the question count; for example 5 questions give
                    // 6, and a null list gives 1. goToNextQuestionPageFrom and isLastPage both
                    // measure against this value.
                    questionnaireSize = questionnaire.Questions != null ? questionnaire.Questions.size() + 1 : 1;

                    // Show PRESSModuleAdapter with questionnaire
                    view_pager.setAdapter(new PressModuleAdapter(res, getSupportFragmentManager()));
                }
                else {
                    // Error getting questionnaire from server
                    showPopMsgWithExitButton();
                }
                // Runs after both branches; the failure path instead dismisses before showing the
                // popup.
                OnProgressDismiss();
            }

            @Override
            public void failure() {
                OnProgressDismiss();
                showPopMsgWithExitButton();
            }

            @Override
            public void failure(QuestionnaireByIdResponseModel res) {
                failure();
            }

        }, this);
        // Load the previously answered questionnaire when an answer id was passed, otherwise the blank one
        if (questionnaireAnsweredProtectedId == null) {
            client.getPressQuestionnaireById(questionnaireProtectedId);
        }
        else{
            client.getPressAnsweredQuestionnaireById(questionnaireProtectedId, questionnaireAnsweredProtectedId);
        }
    }

    /**
     * Used for load and submit errors alike; its only button closes the screen.
     */
    private void showPopMsgWithExitButton(){

        // Show generic error popup
        AlertDialog.Builder builder = new AlertDialog.Builder(PRESSQuestionnaireActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.error_generic_title)).setMessage(getString(R.string.error_generic_message))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }

    @Override
    public void OnProgressShow() {

        // The dialog is built once and reused, so showing it again for the submit request does not
        // stack a second dialog.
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
    @Override
    public void OnProgressDismiss() {
        // The guard makes a dismiss before any show do nothing.
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Caches the answer chosen for a multiple selection question.
     */
    @Override
    public void onMultipleOptionsQuestionAnswered(int questionNumber, int questionAnswerId) {
        // Caching question answer
        questionAnswers.put(questionNumber, questionAnswerId);
    }

    /**
     * The page is turned after a 250 ms delay on the main looper. The target is page
     * questionNumber + 2 and is used only while that index is below questionnaireSize. With 5
     * questions (size 6), question 2 moves to page 4, and question 4 stays put because 6 is not
     * below 6.
     */
    @Override
    public void goToNextQuestionPageFrom(final int questionNumber) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (questionnaireSize > questionNumber + 2){
                    view_pager.setCurrentItem(questionNumber + 2, true);
                }
            }
        }, 250);
    }

    /**
     * With 5 questions (size 6), index 4 gives 4 + 1 == 5, so it is the last page, and index 3
     * gives 4, so it is not.
     */
    @Override
    public boolean isLastPage(int questionIndex) {
        return questionIndex + 1 == (questionnaireSize - 1);
    }

    /**
     * Returns the answer for a multiple selection question, flagged true when it came from the server.
     */
    @Override
    public Pair<Integer, Boolean> getMultipleSelectionAnswerForIfAny(int questionIndex) {
        // Retrieve the possible stored answer for this question
        if (questionnaire == null || questionnaire.Questions == null || questionnaire.Answers == null){
            // Without server answers only the local cache is read; the first element is null when
            // this index has no cached choice.
            return Pair.create(questionAnswers.get(questionIndex), false);
        }
        // Server answers win over local choices. They are matched on QuestionId against the
        // question at this index, and the first match is returned flagged true.
        PressQuestion question = questionnaire.Questions.get(questionIndex);
        for (PressQuestionAnswer answer : questionnaire.Answers) {
            if (answer.QuestionId == question.QuestionId){
                return Pair.create(answer.QuestionOptionId, true);
            }
        }

        return Pair.create(questionAnswers.get(questionIndex), false);
    }

    @Override
    public void onSubmitQuestionnaireBtnClicked() {
        // Ask confirmation before posting the answers to server
        AlertDialog.Builder builder = new AlertDialog.Builder(PRESSQuestionnaireActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Submission needs a cached choice for every question; for example 5 questions with 4
        // cached choices get the incomplete message. Answers that came from the server are not in
        // the map and do not count.
        if (questionnaire != null && questionnaire.Questions.size() == questionAnswers.size()) {
            builder.setTitle(questionnaireName).setMessage(getString(R.string.press_module_submit_answers_msg))
                    .setPositiveButton(getString(R.string.press_module_submit_answers_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            postAnsweredQuestions();
                        }
                    })
                    .setNegativeButton(getString(R.string.press_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        else {
            builder.setTitle(getString(R.string.press_module_submit_incomplete_title)).setMessage(getString(R.string.press_module_submit_incomplete_msg))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        }
        builder.show();
    }

    /**
     * Checks if this questionnaire was previously answered by checking whether the server send the assessment
     *
     * @return boolean that flags wether this questionnaire was previously answered or not
     */
    @Override
    public boolean questionnaireAnsweredFromServer() {
        // An empty Assessment string counts as not answered, just like a missing one.
        return questionnaire != null && questionnaire.Assessment != null && !questionnaire.Assessment.isEmpty();
    }

    /**
     * Shows the spinner and posts the cached choices. Success stores the returned Assessment and
     * returns to the first page, and a missing Assessment or a failure shows the exit popup.
     */
    private void postAnsweredQuestions() {
        // Post questionnaire answers to server
        OnProgressShow();
        // The model is built from the loaded questionnaire and the question-index-to-option map.
        PressQuestionPostAnswersModel model = new PressQuestionPostAnswersModel(this.questionnaire, this.questionAnswers);

        new RestAPIClient(new RestApiClientInt<AddQuestionnairesAnswersResponseModel>() {
            @Override
            public void response(AddQuestionnairesAnswersResponseModel res) {
                // Copying the Assessment into the cached questionnaire makes
                // questionnaireAnsweredFromServer return true, so back no longer asks for
                // confirmation, and the adapter refresh and move to page 0 show the result.
                if(res != null && res.Assessment != null && !res.Assessment.isEmpty()) {
                    // Update cached questionnaire
                    questionnaire.Assessment = res.Assessment;

                    // Notify slides/questionnaire that it was answered
                    view_pager.getAdapter().notifyDataSetChanged();

                    // Show feedback to the user
                    view_pager.setCurrentItem(0);
                    Toast.makeText(PRESSQuestionnaireActivity.this, getString(R.string.press_module_submitted), Toast.LENGTH_LONG).show();
                }
                else {
                    // Error posting questionnaire answers to server
                    showPopMsgWithExitButton();
                }
                // Dismissed after both branches, so the spinner does not stay up behind the popup
                // or toast.
                OnProgressDismiss();
            }

            @Override
            public void failure() {
                OnProgressDismiss();
                showPopMsgWithExitButton();
            }

            @Override
            public void failure(AddQuestionnairesAnswersResponseModel res) {
                failure();
            }

        }, this).postAnsweredQuestionnaire(model);
    }

}
