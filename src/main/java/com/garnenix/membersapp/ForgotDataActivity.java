/*
 * Collects an email address and asks a background service to send the user's forgotten password or
 * username to it. Either button stores its choice in passwordRequested, disables both buttons and
 * validates the field; a valid address shows a progress dialog and starts the matching
 * MMMIntentService action. The outcome returns as a broadcast caught by receiver, which is
 * registered in onPostCreate and unregistered in onDestroy. Result 6 opens ForgotDataSentActivity
 * saying which item was sent, and result 8 shows the error text in a dialog whose OK re-enables
 * the buttons.
 */
package com.garnenix.membersapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.helpers.LocaleHelper;

public class ForgotDataActivity extends AppCompatActivity {

    private EditText emailInput;
    Button forgotDataPswBtn;
    Button forgotUserBtn;
    /**
     * Null until the first valid request; each valid request creates a new dialog here, and the
     * receiver dismisses whichever one this field holds.
     */
    ProgressDialog progress;
    /**
     * Records which button was pressed last; the receiver reads it when the result arrives to
     * choose between password and username for the next screen. Starts true.
     */
    private boolean passwordRequested = true;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach, so resources this screen loads
        // come from the context that call returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_data);

        emailInput = findViewById(R.id.email);

        emailInput.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                // Hides the soft keyboard whenever the email field loses focus.
                if(hasFocus == false ) {
                    hideKeyboard(v);
                }
            }
        });

        TextView forgotDataTitle = findViewById(R.id.forgot_data_enter_email);
        TextView forgotDataSubtitle = findViewById(R.id.forgot_data_subtitle);

        forgotDataTitle.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                hideKeyboard(v);
            }
        });

        forgotDataSubtitle.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                hideKeyboard(v);
            }
        });

        forgotDataPswBtn = findViewById( R.id.forgot_data_password_btn );
        forgotUserBtn = findViewById( R.id.forgot_data_username_btn );

        forgotDataPswBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                passwordRequested=true;
                // Both buttons are disabled before validation so a second request cannot start
                // while one is pending; a validation failure re-enables them at once.
                disableButtons();
                validateEmail();
            }
        });

        forgotUserBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                passwordRequested=false;
                disableButtons();
                validateEmail();
            }
        });
    }

    private void validateEmail() {
        // Reset errors.
        emailInput.setError(null);

        // Store values at the time of the request.
        String email = emailInput.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // isEmpty short-circuits the pattern check; EMAIL_ADDRESS must match the whole text, so
        // surrounding spaces also fail.
        if (TextUtils.isEmpty(email) || !isValidEmail(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            enableButtons();
            // focusView is only set together with cancel, so it is never null here.
            focusView.requestFocus();
        } else {
            progress = new ProgressDialog(this);
            progress.setTitle("");
            String loadingText = getString(R.string.checking_data);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(loadingText);



            progress.setMessage(spannableStringBuilder);
            progress.setIndeterminate(true);
            progress.show();

            // Which service action starts depends on the button that led here; the result comes
            // back through the broadcast receiver below.
            if (passwordRequested){
                forgotPasswordClicked();
             }
            else {
                forgotUsernameClicked();
            }
        }
    }

    // To hide keyboard when clicking outside of the EditText
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    public void forgotUsernameClicked()
    {
        // Sends the current field text to the service; the outcome arrives as a broadcast handled
        // by receiver.
        MMMIntentService.startActionForgotUsernameRequested(getApplicationContext(),emailInput.getText().toString());
    }

    public void forgotPasswordClicked()
    {
        MMMIntentService.startActionForgotPasswordRequested(getApplicationContext(),emailInput.getText().toString());
    }

    //Broadcast for receiving data
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread for each matching broadcast while registered, and reads progress
        // and passwordRequested from this screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {


                // The dialog is dismissed for any result that carries extras; a screen recreated
                // while the request ran has none. Only 6 and 8 are handled. For any other code, or
                // a missing "result" (which reads as 0), the buttons stay disabled.
                if (progress != null) {
                    progress.dismiss();
                }
                // Example: result 6 opens the sent screen and logs PASS; result 8 logs FAIL and
                // shows the server's error text.
                int resultCode = bundle.getInt("result");
                // All Ok
                if (resultCode == 6)
                {

                    // Both branches start the same screen and differ only in the DATA_TYPE_SENT
                    // extra.
                    if (passwordRequested){
                        Intent sentIntent = new Intent(getApplicationContext(),ForgotDataSentActivity.class);
                        sentIntent.putExtra("DATA_TYPE_SENT", "password");
                        startActivity(sentIntent);
                    }
                    else {
                        Intent sentIntent = new Intent(getApplicationContext(),ForgotDataSentActivity.class);
                        sentIntent.putExtra("DATA_TYPE_SENT", "username");
                        startActivity(sentIntent);
                    }

                    Bundle firebase_bundle = new Bundle();
                    firebase_bundle.putString("RESULT", "PASS");
                    ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.ForgotUserPass, firebase_bundle);

                }
                else if (resultCode == 8)
                {

                    Bundle firebase_bundle = new Bundle();
                    firebase_bundle.putString("RESULT", "FAIL");
                    ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.ForgotUserPass, firebase_bundle);

                    //If it fails tell user and enable the buttons again
                    String error_text = bundle.getString("result_error_description");
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotDataActivity.this);

                    // The dialog cannot be cancelled, so its OK button is the only way the buttons
                    // get re-enabled after a failure.
                    builder.setMessage(error_text)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    enableButtons();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    };

    private void enableButtons(){
        forgotDataPswBtn.setEnabled(true);
        forgotUserBtn.setEnabled(true);
    }
    private void disableButtons(){
        forgotDataPswBtn.setEnabled(false);
        forgotUserBtn.setEnabled(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The action string must match the one MMMIntentService broadcasts. Registration lasts
        // until the screen is destroyed, so a result that arrives while paused is still handled.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.forgotPassword"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onPostCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

}
