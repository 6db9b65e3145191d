/*
 * Sign-in screen: it reads a username and password, checks them locally, then hands them to
 * MMMIntentService and waits for the outcome on two broadcast receivers that are registered in
 * onResume and removed in onPause. A success broadcast (result 4) records the user id, membership
 * and remember-me choice through Helper. It then either asks the service for a security question
 * or opens HomeActivity, and the security-question broadcast (result 20) opens
 * SecurityQuestionActivity. The screen also restores a remembered username and offers a
 * hold-to-trigger SOS button, a QR-code entry, registration and forgot-data links, and in debug
 * builds an environment selector.
 */
package com.garnenix.membersapp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixderen.pinlocklib.PinLockActivity;
import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.LocaleHelper;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CountDownAlertDialog;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.otc.UserValidationActivity;
import com.garnenix.membersapp.profile.RegistrationActivity;

import java.util.Date;
import java.util.Locale;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Context wrapped by LocaleHelper in attachBaseContext; error and progress strings are read
     * from its resources so they follow the chosen language.
     */
    private Context languageContext;
    /**
     * Private "loginPrefs" store; its "saveLogin" flag and "username" decide whether the username
     * field is prefilled in onCreate and onResume.
     */
    private SharedPreferences loginPreferences;
    private Boolean saveLogin;
    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox rememberMe;
    private Button registerButton;
    /**
     * Regular and bold faces loaded from assets in onCreate; dialogs, error spans and buttons
     * reuse them, so they must be set before any of those are built.
     */
    private Typeface tf;
    private Typeface tfBold;
    private TextView forgotUsername;
    private Button forgotUserAction;
    private Button mEmailSignInButton;
    /**
     * Spinner created for each login attempt in attemptLogin and dismissed by the login receiver
     * when a result arrives; it stays null until the first attempt, hence the null check there.
     */
    private ProgressDialog progress;
    private ImageButton ibtnSOS;
    private Button btnQRCode;
    private FirebaseAnalytics mTracker;
    /**
     * Dialog with its own countDownTimer, shown and started while the SOS button is held,
     * dismissed and cancelled on release.
     */
    private CountDownAlertDialog countDownAlertDialog;

    /**
     * Handles the service's login result broadcast; it is registered only between onResume and
     * onPause, so a result that arrives while the screen is paused is not handled here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (progress != null) {
                    progress.dismiss();
                }
                // The password field is cleared on every result that carries extras, success or
                // failure.
                passwordInput.setText("");
                // Only 4 counts as success here; any other code, or a missing "result" key (getInt
                // then returns 0), goes to the error dialog below.
                int resultCode = bundle.getInt("result");
                if (resultCode == 4) {
                    Boolean askSecurityQuestion;

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    askSecurityQuestion = settings.getBoolean("AskSecurityQuestion", true);

                    // When the logged-in user differs from the last one stored on the device, the
                    // security question is forced, a first login is marked and remembered
                    // credentials are wiped, so the previous user's remember-me data is not
                    // carried over.
                    if(Helper.getLastUserIdLog(context) != User.getInstance().getUserId()) {
                        askSecurityQuestion = true;
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("AskSecurityQuestion", true);
                        editor.apply();
                        Helper.setFirstLogin(context, true);
                        Helper.cleanRememberMe(context);
                    } else {
                        Helper.setFirstLogin(context, false);
                    }

                    // Written after the comparison above, which needs the previous id; these
                    // values also drive the SOS button check in onCreate and onResume.
                    Helper.setLastUserIdLog(context, User.getInstance().getUserId());
                    Helper.setIsMember(context, User.getInstance().isMember());
                    Helper.setMedicareBI(context, User.getInstance().getMedicareBI());

                    // Remember-me data is wiped when the box is unchecked, and the box state is
                    // stored either way.
                    if(!rememberMe.isChecked()){
                        Helper.cleanRememberMe(context);
                    }
                    Helper.setRememberMeStatus(context,rememberMe.isChecked());
                    // The question is also asked when Helper reports the stored question date as
                    // expired; the question itself arrives later through securityReceiver.
                    if (askSecurityQuestion || Helper.checkSecurityQuestionDateExpired(getApplicationContext()) ) {
                        getSecurityQuestion();
                    } else {
                        openHomeActivity();
                    }
                } else {
                    // The sign-in button was disabled on click; in this branch it is enabled again
                    // only when the user presses OK on this non-cancelable dialog.
                    String errorDescription = bundle.getString("result_error_description");
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(errorDescription)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mEmailSignInButton.setEnabled(true);
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    ((TextView)alert.findViewById(android.R.id.message)).setTypeface(tf);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(tf);
                }
            }
        }
    };

    /**
     * Handles the security-question broadcast; only result 20 acts, opening
     * SecurityQuestionActivity with this screen's own intent extras plus the question text and id,
     * and other codes are ignored.
     */
    private BroadcastReceiver securityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                if (resultCode == 20) {
                    Intent questionIntent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
                    questionIntent.putExtras(getIntent());
                    questionIntent.putExtra("securityQuestionText", bundle.getString("securityQuestionText"));
                    questionIntent.putExtra("securityQuestionId", bundle.getInt("securityQuestionId"));
                    startActivity(questionIntent);
                }
            }
        }
    };

    /**
     * NEW_TASK together with CLEAR_TASK empties the current task before Home starts, so back
     * navigation cannot return to this login screen.
     */
    private void openHomeActivity() {
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        homeIntent.putExtras(getIntent());
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the base context before it is attached, so the activity's resources,
        // layout included, use the stored language.
        languageContext = LocaleHelper.onAttach(newBase);
        super.attachBaseContext(languageContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The tracker must exist before the SOS dialog is built, since its constructor takes it.
        mTracker = ((App) getApplication()).getDefaultTracker();

        countDownAlertDialog = new CountDownAlertDialog(this, mTracker);

        tf = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
        tfBold = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.ttf");
        loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // A device with a PIN set and a stored refresh token is sent straight to HomeActivity.
        if(PinLockActivity.isPinSet(getApplicationContext()) && PinLockActivity.containsSecureValue(this, "user-refresh-token")) {
            openHomeActivity();
        }

        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        rememberMe = findViewById(R.id.chk_remermber_user);
        rememberMe.setTypeface(tf);
        loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // A remembered username fills the field and ticks the box; otherwise the field starts
        // empty.
        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        if (saveLogin == true) {
            usernameInput.setText(loginPreferences.getString("username", ""));
            rememberMe.setChecked(true);
        } else {
            usernameInput.setText("");
        }

        usernameInput.setTypeface(tf);
        passwordInput.setTypeface(tf);
        // Shared by both fields; every text change rechecks whether the sign-in button may be
        // enabled.
        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Any environment other than PROD is named on screen, so non-production builds are visibly
        // marked.
        if (EnvironmentUtils.Environment.selectedEnvironment != EnvironmentUtils.Environment.PROD) {
            TextView environmentTextView = findViewById(R.id.environmentNametextView16);
            environmentTextView.setText(EnvironmentUtils.Environment.selectedEnvironment.name());
            environmentTextView.setVisibility(View.VISIBLE);
        }
        // The QR-code button and its image are shown or hidden together by a flag stored through
        // Helper.
        Boolean displayQRCode = Helper.getQRCodeInLogin(getBaseContext());
        Button btnQRCode = findViewById(R.id.btn_otc_qr_code);
        ImageView imageQRCode = findViewById(R.id.iv_qrcode);
        if (displayQRCode) {
            btnQRCode.setVisibility(View.VISIBLE);
            imageQRCode.setVisibility(View.VISIBLE);
        }else{
            btnQRCode.setVisibility(View.GONE);
            imageQRCode.setVisibility(View.GONE);
        }
        ibtnSOS = findViewById(R.id.sos_ibutton);
        ibtnSOS.setBackgroundResource(R.drawable.corners_ibutton_sos);
        ibtnSOS.setVisibility(View.GONE);
        // SOS shows only when some user has logged in before (last id not 0), that user was a
        // member, and SOS is enabled.
        if (Helper.getLastUserIdLog(getApplicationContext()) != 0 && Helper.getIsMember(getApplicationContext()) && Helper.getSosEnabled(getApplicationContext())) {
            ibtnSOS.setVisibility(View.VISIBLE);
        }

        ibtnSOS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the button needs all nine permissions; without them the touch shows a
                // permission prompt and returns false.
                if (UIHelper.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BODY_SENSORS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    int action = event.getAction();
                    // Press shows the dialog and starts its countdown; release or cancel stops
                    // both, so the countdown runs only while the finger stays down. Returning true
                    // on the press keeps the later up or cancel events coming to this listener.
                    if (action == MotionEvent.ACTION_DOWN) {
                        countDownAlertDialog.show();
                        countDownAlertDialog.countDownTimer.start();
                        return true;
                    } else if (action == MotionEvent.ACTION_UP) {
                        countDownAlertDialog.dismiss();
                        countDownAlertDialog.countDownTimer.cancel();
                        return true;
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        countDownAlertDialog.dismiss();
                        countDownAlertDialog.countDownTimer.cancel();
                        return true;
                    }
                } else {
                    UIHelper.displayAlertToGetMMMAlertaPermission(LoginActivity.this);
                }
                // Other actions, such as moves, are left unconsumed.
                return false;
            }
        });

        btnQRCode = findViewById(R.id.btn_otc_qr_code);
        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UserValidationActivity.class);
                startActivity(intent);
            }
        });
        usernameInput.addTextChangedListener(fieldValidatorTextWatcher);
        passwordInput.addTextChangedListener(fieldValidatorTextWatcher);
        mEmailSignInButton = findViewById(R.id.sign_in_button);
        mEmailSignInButton.setTypeface(tf);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeat taps; a failed local check or the failure
                // dialog enables it again.
                mEmailSignInButton.setEnabled(false);
                String username = usernameInput.getText() == null ? "" : usernameInput.getText()
                        .toString();
                String password = passwordInput.getText() == null ? "" : passwordInput.getText()
                        .toString();

                String day = DateFormat.format("dd", new Date()).toString();
                String month = DateFormat.format("MM", new Date()).toString();
                String year = DateFormat.format("yy", new Date()).toString();

                // Date-derived password that unlocks the environment selector, in debug builds only
                String environmentsPass = String.format(Locale.getDefault(),"%d%d%d",Integer.parseInt(month)*2,Integer.parseInt(day)*2,Integer.parseInt(year)*2);

                // Only a debug build with this username and the date-based password opens the
                // selector; all other input goes through attemptLogin.
                if (BuildConfig.DEBUG && username.equals("acmedevenvs") && password.equals(environmentsPass)){
                    openEnvironmentSelection();
                }else {
                    attemptLogin();
                }
            }

            // The stored choice is a radio button view id, saved as is; 0 means nothing was saved,
            // and an id that matches no view leaves every button unchecked.
            private void openEnvironmentSelection() {
                final Dialog dialog = new Dialog(LoginActivity.this, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.environment_configuration_dialog);
                dialog.show();

                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                int environment = sharedPreferences.getInt("environment",0);
                RadioGroup radioGroup = dialog.findViewById(R.id.environmentsRadioGroup);
                if (environment > 0){
                    RadioButton radioButton = dialog.findViewById(environment);
                    if (radioButton != null) {
                        radioButton.setChecked(true);
                    }
                }

                // Picking any environment saves it, switches EnvironmentUtils, clears both fields
                // and restarts the app flow at SplashActivity while finishing this screen.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putInt("environment",checkedId);
                        editor.apply();


                        dialog.dismiss();

                        // An id outside these five cases is still saved and still restarts the
                        // app, but the environment stays unchanged.
                        switch (checkedId){
                            case R.id.demoradioButton:
                                EnvironmentUtils.Environment.setDemoEnvironment();
                                break;
                            case R.id.preprodradioButton2:
                                EnvironmentUtils.Environment.setPreProdEnvironment();
                                break;
                            case R.id.betaradioButton3:
                                EnvironmentUtils.Environment.setBetaEnvironment();
                                break;
                            case R.id.prodradioButton4:
                                EnvironmentUtils.Environment.setProdEnvironment();
                                break;
                            case R.id.devradioButton:
                                EnvironmentUtils.Environment.setDevelopmentEnvironment();
                                break;

                        }
                        usernameInput.setText(null);
                        passwordInput.setText(null);

                        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
            }

        });

        registerButton = findViewById(R.id.register_button);
        registerButton.setTypeface(tfBold);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), RegistrationActivity.class);
                startActivity(i);
            }
        });
        forgotUsername = findViewById(R.id.forgot_username);
        forgotUsername.setTypeface(tf);
        forgotUserAction = findViewById(R.id.forgot_user_action);
        forgotUserAction.setTypeface(tfBold);
        forgotUserAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotData();
            }
        });

        // Called once so the button starts in the right state before any typing, for example
        // disabled when no username was restored.
        enableNextButton();

        // Logs a "login" event with an empty bundle each time the screen is created.
        FirebaseAnalytics firebaseAnalytics = ((App) getApplication()).getDefaultTracker();
        Log.v("Screen name", "Setting screen name: " + "login");
        firebaseAnalytics.logEvent("login",new Bundle());
    }

    /**
     * Checks both fields, marks each failing one with a localized error in the regular typeface,
     * and only when both pass shows a spinner and starts the service call. The username check runs
     * second, so when both fail focus lands on the username field.
     */
    private void attemptLogin() {
        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            passwordInput.setError(Helper.getSpannableText(languageContext.getResources().getString(R.string.error_invalid_password),tf));
            focusView = passwordInput;
            cancel = true;
        }

        // Check that a username was entered.
        if (TextUtils.isEmpty(username)) {
            usernameInput.setError(Helper.getSpannableText(languageContext.getResources().getString(R.string.error_field_required),tf));
            focusView = usernameInput;
            cancel = true;
        }
        // The button is enabled again here because no broadcast will come back for a login that
        // was never sent.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            mEmailSignInButton.setEnabled(true);
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            progress = new ProgressDialog(LoginActivity.this);
            progress.setTitle("");
            // Setting Message

            String loadingText = languageContext.getResources().getString(R.string.checking_data);

            SpannableStringBuilder span = new SpannableStringBuilder(loadingText);

            CustomTypefaceSpan fontSpanMsg = new CustomTypefaceSpan("", tf);
            // The span covers the whole message, so every character uses the regular typeface.
            span.setSpan(fontSpanMsg, 0, loadingText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            progress.setMessage(span);
            progress.setIndeterminate(true);
            progress.show();
            loginClickFunction(username, password);
        }
    }

    /**
     * Both fields must contain a non-space character: a password of only spaces leaves the button
     * at half opacity and disabled. The 8-character minimum is not checked here; attemptLogin does
     * that.
     */
    private void enableNextButton() {
        if ((usernameInput.getText().toString().trim().length() != 0)
                && (passwordInput.getText().toString().trim().length() != 0)) {
            mEmailSignInButton.setAlpha(1f);
            mEmailSignInButton.setEnabled(true);
        } else {
            mEmailSignInButton.setAlpha(0.5f);
            mEmailSignInButton.setEnabled(false);
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 8;
    }

    /**
     * PinLockActivity's logout runs before each attempt; the outcome comes back as the "userLogin"
     * broadcast handled by receiver.
     */
    private void loginClickFunction(String username, String password) {
        PinLockActivity.logout(this);
        MMMIntentService.startActionLoginUser(getApplicationContext(), username, password);
    }

    private void forgotData() {
        startActivity(new Intent(getApplicationContext(), ForgotDataActivity.class));
    }


    /**
     * The question comes back later as the "userSecurityQuestion" broadcast handled by
     * securityReceiver.
     */
    private void getSecurityQuestion() {
        MMMIntentService.startActionUserSecurityQuestion(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the remember-me restore from onCreate each time the screen comes back to the
        // front.
        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        if (saveLogin == true) {
            usernameInput.setText(loginPreferences.getString("username", ""));
            rememberMe.setChecked(true);
        } else {
            usernameInput.setText("");
        }

        // Rechecked on each resume, since a login can change the stored user id, membership or SOS
        // setting.
        if (Helper.getLastUserIdLog(getApplicationContext()) != 0 && Helper.getIsMember(getApplicationContext()) && Helper.getSosEnabled(getApplicationContext())) {
            ibtnSOS.setVisibility(View.VISIBLE);

        } else{
            ibtnSOS.setVisibility(View.GONE);
        }
        // Both receivers are registered as not exported, so broadcasts from other apps do not
        // reach them; onPause removes them again.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.userLogin"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, securityReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.userSecurityQuestion"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws an IllegalArgumentException.
        unregisterReceiver(receiver);
        unregisterReceiver(securityReceiver);
    }

    /**
     * A press outside the focused text field clears its focus and hides the keyboard; the event is
     * still passed on, so the tapped view receives it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
