/*
 * Runs one questionnaire as a ViewPager, with a welcome page followed by one page per question.
 * The questionnaire is fetched by the protected id and name passed in the intent.
 * PressModuleAdapter builds the pages and reports back through this activity as its delegate.
 * Answers chosen on the device go into questionAnswers, keyed by question index. The delegate
 * methods use questionnaireSize to decide when to move to the next page and which page is last.
 * Answers the server already holds take priority when a page asks for its saved answer. Submitting
 * with every question answered posts the answers. The server then returns an Assessment, which
 * marks the questionnaire as answered, so leaving no longer asks for confirmation.
 */
package com.garnenix.membersapp.PRESS;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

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

public class PRESSModuleActivity extends MMMActivity implements SpinnerDialog, PressModuleAdapterPagerDelegate
{
    /**
     * The intent keys read in onCreate, which PRESSActivity sets when a questionnaire is tapped.
     */
    public static final String QUESTIONNAIRE_PROTECTED_ID = "q_protectedId";
    public static final String QUESTIONNAIRE_NAME = "q_name";
    private String questionnaireProtectedId;
    private String questionnaireName;

    /**
     * The page count: one welcome page plus one page per question. It stays 0 until the
     * questionnaire has loaded.
     */
    private int questionnaireSize;
    private ViewPager view_pager;
    private Questionnaire questionnaire;
    private ProgressDialog progress;
    /**
     * Maps a question index to the option selected on the device. A later selection for the same
     * index replaces the earlier one, and the map is never cleared.
     */
    private final HashMap<Integer, Integer> questionAnswers = new HashMap<>();

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_press_module );

        view_pager = findViewById(R.id.userdata_username);

        Intent i = getIntent();
        this.questionnaireProtectedId = i.getStringExtra( QUESTIONNAIRE_PROTECTED_ID );
        this.questionnaireName = i.getStringExtra( QUESTIONNAIRE_NAME );

        refreshQuestionnaire();

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setTitle( questionnaireName );
        }

        setTitle( questionnaireName );
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item )
    {
        int id = item.getItemId();

        // The action-bar home arrow takes the same path as the back button.
        if (id == android.R.id.home )
        {
            handleGoBackPressed();
        }

        // Returns true for every menu item, so each selection counts as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        handleGoBackPressed();
    }

    private void handleGoBackPressed()
    {
        // A questionnaire the server has already assessed closes without asking.
        boolean questionnaireAnswered = questionnaireAnsweredFromServer();
        if( questionnaireAnswered )
        {
            super.onBackPressed();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // The positive button leaves the questionnaire, and the negative button only closes
            // the dialog and stays on the page.
            builder.setTitle( questionnaireName ).setMessage( getString( R.string.press_disclaimer_title ) )
                    .setPositiveButton( getString(R.string.press_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Calls the superclass directly, because calling onBackPressed here would
                    // re-enter handleGoBackPressed and show the dialog again.
                    PRESSModuleActivity.super.onBackPressed();
                }
            } )
            .setNegativeButton( getString(R.string.preferences_disabled), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            })
            .show();
        }
    }


    private void refreshQuestionnaire ( )
    {
        OnProgressShow();

        new RestAPIClient(new RestApiClientInt<QuestionnaireByIdResponseModel>() {
            @Override
            public void response ( QuestionnaireByIdResponseModel responseModel )
            {
                if (responseModel != null && responseModel.Questionnaire != null)
                {
                    questionnaire = responseModel.Questionnaire;
                    // Example: 5 questions gives questionnaireSize 6, meaning pages 0 to 5. Null
                    // Questions gives 1, the welcome page only.
                    questionnaireSize = 1 + ( questionnaire.Questions != null? questionnaire.Questions.size() : 0 ); //welcome page (1) + questions size

                    PressModuleAdapter pressModuleAdapter = new PressModuleAdapter( questionnaire, getSupportFragmentManager() );
                    view_pager.setAdapter(pressModuleAdapter);
                }
                else
                {
                    // A null response or a null questionnaire leaves the pager without an adapter,
                    // and the error dialog's button closes the activity.
                    showPopMsgWithExitButton();
                }

                // Runs on both branches, after the pager or the error dialog has been set up.
                OnProgressDismiss();
            }

            @Override
            public void failure()
            {
                OnProgressDismiss();
                showPopMsgWithExitButton();
            }

            @Override
            public void failure(QuestionnaireByIdResponseModel failureMessage)
            {
                failure();
            }
        }, this).getPressQuestionnaireById(questionnaireProtectedId);
    }

    private void showPopMsgWithExitButton ( )
    {
        // The dialog has a single button, which closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder( PRESSModuleActivity.this );
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle( getString( R.string.error_generic_title) ).setMessage( getString(R.string.error_generic_message) )
                .setPositiveButton( getString(R.string.notification_title_rate_encounter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PRESSModuleActivity.this.finish();
                    }
                } )
                .show();
    }

    @Override
    public void OnProgressShow()
    {
        if( this.progress == null ) //avoid NPE
        {
            this.progress = new ProgressDialog(this);
            this.progress.setTitle("");
            String checkingData = getString(R.string.checking_data);
            SpannableStringBuilder dataMessage = new SpannableStringBuilder(checkingData);
            dataMessage.setSpan(new CustomTypefaceSpan("", tf), 0, checkingData.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            this.progress.setMessage(dataMessage);
            this.progress.setIndeterminate(true);
        }

        this.progress.show();
    }

    @Override
    public void OnProgressDismiss()
    {
        if( this.progress != null )//avoid NPE
            this.progress.dismiss();
    }

    @Override
    public void onMultipleOptionsQuestionAnswered ( int questionIndex, int selection )
    {
        // Records or replaces the selection for this question, and onSubmitQuestionnaireBtnClicked
        // later compares the map's size with the question count.
        questionAnswers.put( questionIndex, selection );
    }

    @Override
    public void goToNextQuestionPageFrom ( final int questionIndex )
    {
        // Posting to the main looper keeps the page change on the UI thread.
        Handler handler = new Handler( Looper.getMainLooper() );
        handler.postDelayed(new Runnable() {
            @Override
            public void run ( )
            {
                // Question i is shown on page i + 1, so the next page is i + 2. Example: 3
                // questions gives size 4. For index 1, the target is 3, which is less than 4, so
                // the pager moves. For index 2, the target is 4, so the pager stays on the last
                // page.
                if( questionnaireSize > (questionIndex + 2) ) //(viewpager index starts at 0)
                {
                    view_pager.setCurrentItem((questionIndex + 2), true);
                }
            }
        }, 250 /*move to next page after a short delay*/);
    }

    @Override
    public boolean isLastPage ( int currentQuestionIndex )
    {
        // Example: 3 questions gives size 4. For index 2, 2 + 1 equals 4 - 1, so the page for
        // question 2 is the last page.
        return (currentQuestionIndex + 1) == (questionnaireSize - 1);
    }

    @Override
    public Pair<Integer, Boolean> getMultipleSelectionAnswerForIfAny ( int questionIndex )
    {
        Pair<Integer, Boolean> response = null;
        // The server's answers, matched by QuestionId, win over the local selection and are
        // flagged true.
        if( questionnaire != null && questionnaire.Questions != null && questionnaire.Answers != null )
        {
            // questionIndex is not a page index, and Questions.get throws if it is out of range.
            PressQuestion currentQuestion = questionnaire.Questions.get( questionIndex );

            for ( PressQuestionAnswer answer : questionnaire.Answers )
            {
                if( answer.QuestionId == currentQuestion.QuestionId )
                {
                    response = Pair.create( answer.QuestionOptionId, true );
                    break;
                }
            }
        }

        // When the server has no answer, this returns the local selection flagged false. The first
        // value is null if this question has not been answered on the device.
        return ( response != null ? response : Pair.create( questionAnswers.get( questionIndex ), false ) );
    }

    @Override
    public void onSubmitQuestionnaireBtnClicked ( )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( PRESSModuleActivity.this );
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // Submission is allowed only when every question has a local answer. Example: 4 questions
        // with 3 recorded answers shows the instructions dialog instead.
        if( questionnaire != null && questionnaire.Questions.size() == questionAnswers.size() )
        {
            builder.setTitle( questionnaireName ).setMessage( getString( R.string.press_module_next ) )
                    .setPositiveButton( getString(R.string.press_module_previous), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The answers are posted only after the user confirms in this dialog.
                            postAnsweredQuestions();
                        }
                    } )
                    .setNegativeButton( getString(R.string.preferences_disabled), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
        }
        else
        {
            builder.setTitle( getString( R.string.press_module_scroll_instructions_cover ) ).setMessage( getString( R.string.press_module_scroll_instructions ) )
                    .setPositiveButton( getString(R.string.notification_title_rate_encounter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    } );
        }
        // Shows whichever dialog the branch above built.
        builder.show();
    }

    @Override
    public boolean questionnaireAnsweredFromServer ( )
    {
        // A non-empty Assessment means the server has already scored this questionnaire.
        return questionnaire != null && questionnaire.Assessment != null && !questionnaire.Assessment.isEmpty();
    }

    private void postAnsweredQuestions ( )
    {
        OnProgressShow();

        // The request is built from the loaded questionnaire together with the answers recorded on
        // the device.
        PressQuestionPostAnswersModel requestModel = new PressQuestionPostAnswersModel( questionnaire, questionAnswers );
        new RestAPIClient(new RestApiClientInt<AddQuestionnairesAnswersResponseModel>() {
            @Override
            public void response ( AddQuestionnairesAnswersResponseModel responseModel )
            {
                if (responseModel != null && responseModel.Assessment != null && !responseModel.Assessment.isEmpty() )
                {
                    // Storing the assessment on the local questionnaire makes
                    // questionnaireAnsweredFromServer return true, so back navigation stops asking
                    // for confirmation.
                    questionnaire.Assessment = responseModel.Assessment;
                    // The pages are refreshed so they reflect the new assessment, and the pager
                    // then returns to the first page.
                    view_pager.getAdapter().notifyDataSetChanged();
                    view_pager.setCurrentItem( 0 );
                    Toast.makeText( PRESSModuleActivity.this, getString( R.string.press_module_scroll_instructions_last ), Toast.LENGTH_LONG ).show();
                }
                else
                {
                    // A missing or empty assessment is treated as an error, and the error dialog's
                    // button closes the activity.
                    showPopMsgWithExitButton();
                }

                OnProgressDismiss();
            }

            @Override
            public void failure()
            {
                OnProgressDismiss();
                showPopMsgWithExitButton();
            }

            @Override
            public void failure(AddQuestionnairesAnswersResponseModel failureMessage)
            {
                failure();
            }
        }, this).postAnsweredQuestionnaire( requestModel );
    }
}
