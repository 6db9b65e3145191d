/*
 * Sends the typed security answer to MMMIntentService and waits for the reply as a broadcast on
 * the checkSecurityAnswer action. The receiver is registered only between onResume and onPause. On
 * a reply it closes the progress dialog, then either clears the AskSecurityQuestion preference and
 * starts HomeActivity as a new task, or clears the field and shows the failure text. The send
 * button stays disabled from the request until the user closes that dialog or the screen finishes.
 */
package com.garnenix.membersapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.helpers.LocaleHelper;

/**
 * Asks the signed-in user the security question LoginActivity fetched ("securityQuestionText",
 * "securityQuestionId"). A right answer (checkSecurityAnswer 28) stops asking until the question
 * is due again and opens HomeActivity with the extras this screen got, as LoginActivity does; a
 * wrong one (8) shows the server's reason.
 */
public class SecurityQuestionActivity extends AppCompatActivity {

    private EditText answerInput;
    private Button sendButton;
    private ProgressDialog progress;

    /**
     * Registered without a handler, so it runs on the main thread and can update views and dialogs
     * directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progress != null) {
                progress.dismiss();
            }
            // Only result 28 counts as a right answer; a missing extra reads as 0 and falls to the
            // wrong-answer branch.
            if (intent.getIntExtra("result", 0) == 28) {
                // Writes false under AskSecurityQuestion in the default preferences; apply saves
                // it asynchronously.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("AskSecurityQuestion", false).apply();

                Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                // Every extra of the intent this screen got is copied, including the question text
                // and id.
                homeIntent.putExtras(getIntent());
                // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so back
                // from HomeActivity does not return here.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                finish();
            } else {
                // The field is cleared for the next try. The button comes back only through the
                // dialog's OK, and setCancelable(false) leaves OK as the only way to close it.
                answerInput.setText("");
                new AlertDialog.Builder(SecurityQuestionActivity.this)
                        .setMessage(intent.getStringExtra("fail-reasons"))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendButton.setEnabled(true);
                            }
                        })
                        .show();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);

        ((TextView) findViewById(R.id.security_question_text)).setText(getIntent().getStringExtra("securityQuestionText"));
        answerInput = findViewById(R.id.security_answer);
        sendButton = findViewById(R.id.security_answer_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so an answer of only spaces counts as empty and sends no request.
                String answer = answerInput.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    answerInput.setError(getString(R.string.error_field_required));
                    return;
                }
                sendButton.setEnabled(false);
                progress = new ProgressDialog(SecurityQuestionActivity.this);
                progress.setMessage(getString(R.string.checking_data));
                progress.setIndeterminate(true);
                progress.show();
                // The question id defaults to 0 when the extra is missing.
                MMMIntentService.startActionCheckSecurityAnswer(getApplicationContext(), answer, getIntent().getIntExtra("securityQuestionId", 0));
            }
        });

        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.SecurityQuestion, new Bundle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.checkSecurityAnswer"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
