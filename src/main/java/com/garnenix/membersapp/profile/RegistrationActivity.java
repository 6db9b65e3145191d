/*
 * Drives a step-by-step sign-up screen that shows one fragment at a time in register_frame_layout.
 * The RegisterManager singleton holds the flow flags, the entered data and the current step.
 * Fragments report user choices through the listener callbacks, and server checks run through
 * MMMIntentService, whose replies come back as broadcasts to receivers that are live only between
 * onResume and onPause. Each receiver reads an integer "result" extra, mostly dismisses the
 * fragments' spinner, and then asks RegisterManager for the next step, chains another service
 * call, or shows an error dialog. RegisterManager.initialize must run before the first nextStep,
 * and several exit paths call cleanInstance to drop the shared state.
 */
package com.garnenix.membersapp.profile;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.ForgotDataActivity;
import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.LoginActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.RegistrationSucessActivity;
import com.garnenix.membersapp.broadcastReceivers.AddAffiliateReceiver;
import com.garnenix.membersapp.broadcastReceivers.ConvertIntoBeneficiaryReceiver;
import com.garnenix.membersapp.broadcastReceivers.ConvertIntoCaregiverReceiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.Navegable;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.helpers.LocaleHelper;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.utils.FontCache;
import com.garnenix.membersapp.userActivities.userProfileActivities.ProfileActivity;

import java.util.List;

/**
 * Serves as the callback target for the register-type, terms and security-question fragments. It
 * also implements SpinnerDialog itself, so a caller holding it as a SpinnerDialog can ask it to
 * dismiss spinners, which it passes on to every attached fragment; its own OnProgressShow does
 * nothing.
 */
public class RegistrationActivity extends AppCompatActivity implements
        RegisterTypeFragment.OnFragmentInteractionListener,
        TermsOfUseFragment.OnFragmentInteractionListener,
        SecurityQuestionsFragment.OnFragmentInteractionListener,
        Navegable, SpinnerDialog {

    /**
     * Holds this activity so the anonymous receivers can pass an activity context to
     * AlertDialog.Builder, since inside them this refers to the receiver. It is assigned in
     * onCreate before the early return for a recreated activity, so dialogs still get a context
     * after rotation.
     */
    AppCompatActivity activity;

    /**
     * Handles the security-questions reply: a result of 17 moves on to the next step, and every
     * other result shows the user_does_not_exists dialog. The spinner is dismissed before either
     * branch runs.
     */
    private BroadcastReceiver receiverSecurityQuestions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                // The font is loaded from assets on each delivery, before the result is known, and
                // is applied only in the error dialog.
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                //Apago progressBar
                dismissProgressDialog();

                // getInt yields 0 when the key is absent, which is not 17, so a reply without a
                // result also ends in the error dialog.
                int result = extras.getInt("result");
                if(result==17){

                    //Muestro proximo Fragment
                    switchFragment(RegisterManager.getInstance().nextStep());

                }else{

                    //Muestro error generico
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.user_does_not_exists)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    // The dialog must be shown before its message view and buttons are looked up,
                    // because those views only exist once show() has built the layout.
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }
            }
        }
    };

    /**
     * Handles the member-number check. Result 9 advances, and result 10 picks one of three
     * outcomes from the extras. A blocked user gets a custom dialog with two phone lines, an
     * already-registered number either offers data recovery or advances, and an unregistered
     * number shows the fail reasons. Any other result only dismisses the spinner.
     */
    private BroadcastReceiver receiverValidationsMemberNumber = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                //Apago progressBar
                dismissProgressDialog();

                int result = extras.getInt("result");
                if(result==9){

                    //Avanzo al proximo fragment
                    switchFragment(RegisterManager.getInstance().nextStep());

                }else if (result == 10) {

                    //Muestro error generico
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    // Both flags default to false when absent, so a reply without them takes the
                    // not-registered branch.
                    boolean isRegistered = extras.getBoolean("data-registered");
                    // Set once the custom blocked-user dialog has been built and shown, so the
                    // shared builder.create() at the end of the branch is skipped and no second
                    // dialog is made from the same builder.
                    boolean blockedAlert = false;
                    if (isRegistered) {

                        boolean isBlockedUser = extras.getBoolean("blocked-user");
                        if (isBlockedUser) {

                            blockedAlert = true;
                            LayoutInflater inflater = getLayoutInflater();
                            // Inflated with no parent because the builder attaches the view when
                            // the dialog is created.
                            View alertLayout = inflater.inflate(R.layout.blocked_user_dialog, null);

                            TextView tel1 = alertLayout.findViewById(R.id.tel1);
                            tel1.setLinkTextColor(ContextCompat.getColor(RegistrationActivity.this, R.color.colorPrimary));
                            // Each phone TextView gets the primary link colour and is handed to
                            // UIHelper.makePhoneCallable.
                            UIHelper.makePhoneCallable(RegistrationActivity.this, tel1);

                            TextView tel2 = alertLayout.findViewById(R.id.tel2);
                            tel2.setLinkTextColor(ContextCompat.getColor(RegistrationActivity.this, R.color.colorPrimary));
                            UIHelper.makePhoneCallable(RegistrationActivity.this, tel2);

                            Button acceptButton = alertLayout.findViewById(R.id.edit_info_accept);
                            acceptButton.setTypeface(FontCache.getMonserratRegular(getApplicationContext()));

                            builder.setView(alertLayout);

                            // The dialog is created before the button listener is attached so the
                            // listener can capture it as a final local and dismiss it; the
                            // layout's own button takes the place of a standard positive button.
                            final AlertDialog dialog = builder.create();
                            acceptButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                        } else {

                            // The recovery prompt is offered only in a plain member registration.
                            // In the become-caregiver, become-affiliate and add-affiliate flows,
                            // an already-registered, unblocked number is accepted and the flow
                            // advances.
                            if (RegisterManager.getInstance().isMemberRegistration()&&
                                    !RegisterManager.getInstance().isBecomeCaregiverProcess()&&
                                    !RegisterManager.getInstance().isBecomeAffiliateProcess()&&
                                    !RegisterManager.getInstance().isAddAffiliateProcess()) {

                                // The card number held in RegisterManager is blanked before the
                                // prompt, whichever answer the user then picks.
                                RegisterManager.getInstance().setAffiliateCardNumber("");

                                builder.setMessage(extras.getString("fail-reasons")+"\n"+ getString(R.string.recoverDataText))
                                        .setNegativeButton(getString(R.string.language_no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // do nothing
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.language_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // Choosing Yes discards the shared registration
                                                // state, opens ForgotDataActivity and finishes this
                                                // screen; No only closes the dialog and leaves the
                                                // user on the current step.
                                                RegisterManager.cleanInstance();

                                                Intent intent = new Intent(getApplicationContext(), ForgotDataActivity.class);
                                                startActivity(intent);
                                                finish();

                                            }
                                        });

                            } else {
                                switchFragment(RegisterManager.getInstance().nextStep());
                                // Returning here skips the dialog block below, since the builder
                                // has no message or buttons on this path.
                                return;
                            }

                        }

                    } else {

                        // An unregistered number also blanks the stored card number, then the
                        // server's fail reasons are shown with a single OK button.
                        RegisterManager.getInstance().setAffiliateCardNumber("");
                        builder.setMessage(extras.getString("fail-reasons"))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                    }

                    if (!blockedAlert) {

                        AlertDialog alert = builder.create();
                        alert.show();

                        TextView messageText = alert.findViewById(android.R.id.message);
                        messageText.setTypeface(typeFace);

                        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setTypeface(typeFace);

                        // getButton returns null for a button that was never set; only the
                        // recovery prompt has a negative button, so the other dialog needs this
                        // check.
                        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (negativeButton != null)
                            negativeButton.setTypeface(typeFace);

                    }

                }
            }
        }
    };

    /**
     * Handles the beneficiary-info check. Result 11 advances, 12 blanks the stored phone, zip code
     * and date of birth before showing the fail reasons, and 8 shows the fail reasons but keeps
     * those fields. Other results only dismiss the spinner.
     */
    private BroadcastReceiver receiverValidationsBeneficiaryInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                //Apago progressBar
                dismissProgressDialog();

                // The builder is created up front for both error branches, even when the result
                // advances and it goes unused.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                int result = extras.getInt("result");
                if(result==11){

                    //Avanzo al proximo fragment
                    switchFragment(RegisterManager.getInstance().nextStep());

                }else if (result == 12) {

                    RegisterManager.getInstance().setAffiliatePhone("");
                    RegisterManager.getInstance().setAffiliateZipCode("");
                    RegisterManager.getInstance().setAffiliateDob("");

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);

                }else if (result == 8) {

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }
            }
        }
    };

    /**
     * Handles the username-availability reply and, unlike most receivers here, never dismisses the
     * spinner. Result 13 marks the name available and 14 marks it unavailable on the first
     * attached AffiliateProfileFragment; 8 shows the fail reasons.
     */
    private BroadcastReceiver receiverValidationUsername = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                int result = extras.getInt("result");
                if(result==13){

                    // Only fragments attached to the support manager are searched, and the loop
                    // returns after the first match; if no AffiliateProfileFragment is attached,
                    // the reply is dropped.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof AffiliateProfileFragment) {
                            ((AffiliateProfileFragment) fragment).setUsernameAvailable(true);
                            return;
                        }
                    }

                }else if (result == 14) {

                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof AffiliateProfileFragment) {
                            ((AffiliateProfileFragment) fragment).setUsernameAvailable(false);
                            return;
                        }
                    }

                }else if (result == 8) {

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }
            }
        }
    };

    /**
     * Handles the account-info check. Result 15 keeps the spinner up and chains a
     * security-questions request, whose reply arrives at receiverSecurityQuestions, which
     * dismisses the spinner and advances. Results 16 and 8 dismiss it and show the fail reasons.
     */
    private BroadcastReceiver receiverValidationAccountInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                int result = extras.getInt("result");
                if (result == 15) {

                    //Consulto preguntas de seguridad
                    MMMIntentService.startActionGetSecurityQuestions(getApplicationContext());

                }else if (result == 16) {

                    dismissProgressDialog();

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);

                }else if (result == 8) {

                    dismissProgressDialog();

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }
            }
        }
    };

    /**
     * Handles the caregiver-info check. For 24, the become-caregiver flow keeps the spinner up and
     * chains the conversion request with the caregiver fields stored in RegisterManager, while any
     * other flow dismisses it and advances. Result 25 shows a fixed error string rather than
     * server text, and 8 shows the fail reasons.
     */
    private BroadcastReceiver receiverValidationCaregiverInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                int result = extras.getInt("result");
                if (result == 24) {

                    if (RegisterManager.getInstance().isBecomeCaregiverProcess()) {

                        MMMIntentService.startActionConvertIntoCaregiver(getApplicationContext(),
                                RegisterManager.getInstance().getCaregiverFirstname(),
                                RegisterManager.getInstance().getCaregiverLastname(),
                                RegisterManager.getInstance().getCaregiverZipCode(),
                                RegisterManager.getInstance().getCaregiverPhone());

                    } else {

                        //Apago progressBar
                        dismissProgressDialog();

                        //Avanzo al proximo fragment
                        switchFragment(RegisterManager.getInstance().nextStep());

                    }

                }else if (result == 25) {

                    dismissProgressDialog();

                    //Muestro error generico
                    builder.setMessage(getString(R.string.error_caregiver_info))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);

                }else if (result == 8) {

                    dismissProgressDialog();

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }
            }
        }
    };

    /**
     * Handles the beneficiary-account creation reply. Result 18 reuses onCommitAnswers to open the
     * success screen and finish, while 19 and 8 show the fail reasons and leave the user on the
     * current step.
     */
    private BroadcastReceiver receiverRegistrationBeneficiaryAccount = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                //Apago progressBar
                dismissProgressDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                int result = extras.getInt("result");
                if(result==18){
                    //Salto a la pantalla de registro exitoso
                    onCommitAnswers();
                }else if (result == 19) {

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }else if (result == 8) {

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }
            }
        }
    };

    /**
     * Same handling for caregiver account creation: 26 opens the success screen, and 27 or 8 shows
     * the fail reasons.
     */
    private BroadcastReceiver receiverRegistrationCaregiverAccount = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras!=null){

                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");

                //Apago progressBar
                dismissProgressDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                int result = extras.getInt("result");
                if(result==26){
                    //Salto a la pantalla de registro exitoso
                    onCommitAnswers();
                }else if (result == 27) {

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }else if (result == 8) {

                    //Muestro error generico
                    builder.setMessage(extras.getString("fail-reasons"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTypeface(typeFace);
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTypeface(typeFace);
                }
            }
        }
    };

    /**
     * These three receivers are constructed with this activity during field initialisation, before
     * onCreate, and are registered and unregistered together with the anonymous receivers above.
     */
    private ConvertIntoCaregiverReceiver convertIntoCaregiverReceiver = new ConvertIntoCaregiverReceiver(this);
    private ConvertIntoBeneficiaryReceiver convertIntoBeneficiaryReceiver = new ConvertIntoBeneficiaryReceiver(this);
    private AddAffiliateReceiver addAffiliateReceiver = new AddAffiliateReceiver(this);

    /**
     * Wraps the base context through LocaleHelper.onAttach before the activity uses it, so strings
     * and layouts resolve through the returned context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Called by code that holds this activity as a SpinnerDialog; it forwards the dismissal to
     * every attached fragment.
     */
    @Override
    public void OnProgressDismiss() {
        dismissProgressDialog();
    }

    /**
     * The toolbar home arrow goes through the same step-back logic as the back key. True is
     * returned for every item, so no item reaches the default menu handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setBackScreen();
        }
        return true;
    }

    /**
     * Routes system back to setBackScreen instead of finishing, so back walks the registration
     * steps.
     */
    @Override
    public void onBackPressed() {
        setBackScreen();
    }

    /**
     * Only the first down event of the back key is consumed and tracked; key repeats and other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is acted on when the key is released, and only if its down event was tracked and the
     * press was not canceled. Returning true keeps super.onKeyUp from handling the same press
     * again.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            setBackScreen();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        activity=this;

        // Recreated (e.g. rotated) mid-flow: the restored fragment and RegisterManager keep the step.
        if (savedInstanceState != null && RegisterManager.getInstance().getCurrentStep() > 0) {
            return;
        }

        // The launch extras pick which flow to start. If extras exist but none of the three flags
        // is true, no flow is initialized and no fragment is switched in.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            boolean isBecomeCaregiver = bundle.getBoolean("becomeCaregiver", false);
            boolean isBecomeAffiliate = bundle.getBoolean("becomeAffiliate", false);
            boolean isAddAffiliate = bundle.getBoolean("addAffiliate", false);
            // An empty parameter bundle goes with each analytics event.
            Bundle params = new Bundle();

            // In these calls, initialize takes the become-caregiver, become-affiliate and
            // add-affiliate flags in that order. Only the first true extra is used, so a caregiver
            // flag takes precedence over the other two.
            if(isBecomeCaregiver){
                //Send EVent to Analytics
                ((App) this.getApplication()).getDefaultTracker()
                        .logEvent(Constants.GoogleAnalytics.Profile.BecomeCaregiver, params);

                //Inicializo el FLOW de la app para conversion de caregiver
                RegisterManager.getInstance().initialize(true, false, false);
                switchFragment(RegisterManager.getInstance().nextStep());

            } else if (isBecomeAffiliate) {

                //Send EVent to Analytics
                ((App) this.getApplication()).getDefaultTracker()
                        .logEvent(Constants.GoogleAnalytics.Profile.BecomeMember, params);

                //Inicializo el FLOW de la app para conversion de afiliado
                RegisterManager.getInstance().initialize(false, true, false);
                switchFragment(RegisterManager.getInstance().nextStep());

            } else if (isAddAffiliate) {

                //Inicializo el FLOW para agregar una conexion a un beneficiario existente
                RegisterManager.getInstance().initialize(false, false, true);
                switchFragment(RegisterManager.getInstance().nextStep());

            }

        } else {

            //Inicializo el FLOW de la app
            RegisterManager.getInstance().initialize(false, false, false);
            // Without extras all three flags are false, which starts the plain flow, and the first
            // nextStep supplies the opening fragment.
            switchFragment(RegisterManager.getInstance().nextStep());
        }
    }

    /**
     * Registers eleven receivers, one per MMMIntentService reply action, and RECEIVER_NOT_EXPORTED
     * limits delivery to broadcasts from this app. Because registration lasts only until onPause,
     * a reply broadcast while the screen is paused never reaches these handlers.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ContextCompat.registerReceiver(this, receiverSecurityQuestions, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.securityQuestions"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiverValidationsMemberNumber, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.memberId"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiverValidationsBeneficiaryInfo, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.beneficiaryInfo"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiverValidationUsername, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.usernameAvailability"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiverValidationAccountInfo, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.accountInfo"), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, receiverRegistrationBeneficiaryAccount, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.beneficiaryAccount"), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, receiverValidationCaregiverInfo, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.caregiverInfo"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiverRegistrationCaregiverAccount, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.caregiverAccount"), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, convertIntoCaregiverReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.convertIntoCaregiver"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, convertIntoBeneficiaryReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.convertIntoBeneficiary"), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, addAffiliateReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.addAffiliate"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Each receiver registered in onResume must be unregistered here and vice versa, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Desregistrar todos los receivers, sino da leak en memoria
        unregisterReceiver(receiverSecurityQuestions);
        unregisterReceiver(receiverValidationsMemberNumber);
        unregisterReceiver(receiverValidationsBeneficiaryInfo);
        unregisterReceiver(receiverValidationUsername);
        unregisterReceiver(receiverValidationAccountInfo);

        unregisterReceiver(receiverRegistrationBeneficiaryAccount);
        unregisterReceiver(receiverValidationCaregiverInfo);
        unregisterReceiver(receiverRegistrationCaregiverAccount);

        unregisterReceiver(convertIntoCaregiverReceiver);
        unregisterReceiver(convertIntoBeneficiaryReceiver);

        unregisterReceiver(addAffiliateReceiver);
    }

    /*****************
     REGISTER TYPE
     *****************/

    @Override
    public void onMemberRegistrationClick() {
        // The member flag is set before nextStep so it is already in RegisterManager when the next
        // fragment is chosen; the caregiver path below does the same with false.
        RegisterManager.getInstance().setMemberRegistration(true);
        switchFragment(RegisterManager.getInstance().nextStep());
    }

    @Override
    public void onCaregiverRegistrationClick() {
        RegisterManager.getInstance().setMemberRegistration(false);
        switchFragment(RegisterManager.getInstance().nextStep());
    }

    /**************
     TERMS OF USE
     **************/

    @Override
    public void onAcceptTerms() {
        //Guardo el acepto terminos del registro
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply() writes the acceptTerms flag asynchronously, so advancing to the next fragment
        // does not wait for the write to disk.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("acceptTerms", true);
        editor.apply();

        //Avanzo al proximo fragment
        switchFragment(RegisterManager.getInstance().nextStep());
    }

    /***********************
     SECURITY QUESTIONS
     ***********************/

    @Override
    public void onCommitAnswers() {
        // Also reached from the two account-creation receivers on success. RegisterManager is not
        // cleaned on this path.
        startActivity(new Intent(getApplicationContext(), RegistrationSucessActivity.class));
        finish();
    }

    /**
     * Both branches clear the shared registration state. The conversion and add-affiliate flows go
     * to HomeActivity and the plain flow to LoginActivity, and this activity is not finished here.
     */
    @Override
    public void onCancel() {

        if (RegisterManager.getInstance().isBecomeAffiliateProcess() ||
                RegisterManager.getInstance().isBecomeCaregiverProcess() ||
                RegisterManager.getInstance().isAddAffiliateProcess()) {

            RegisterManager.cleanInstance();
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));

        } else {

            RegisterManager.cleanInstance();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));

        }

    }

    /**
     * Part of the listener contract; this activity takes no action for it.
     */
    @Override
    public void onContinue() {
    }

    /************
     UTILS
     ************/

    @Override
    public void OnProgressShow() {
    }

    /**
     * Replaces whatever fragment sits in register_frame_layout with the given one, adding nothing
     * to the back stack, since back is handled by setBackScreen. commit() runs asynchronously and
     * throws IllegalStateException if called after the activity has saved its state.
     */
    public void switchFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.register_frame_layout, fragment);
        transaction.commit();
    }

    /**
     * Tells each attached fragment to hide its spinner. A fragment that does not implement
     * SpinnerDialog fails the cast, and that exception, like any thrown by OnProgressDismiss
     * itself, is caught and ignored, so the loop still reaches the remaining fragments.
     */
    private void dismissProgressDialog() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for(Fragment fragment: fragments){
            try{
                ((SpinnerDialog)fragment).OnProgressDismiss();
            }catch (Exception ex){
                //nothing
            }
        }
    }

    /**
     * On a touch down outside the focused EditText, focus is cleared and the soft keyboard hidden,
     * judged by comparing the raw touch coordinates with the field's global visible rectangle. The
     * event is always passed on to super, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * With step 2 or higher, the fragment from prevStep replaces the current one and nothing else
     * changes. At step 1 or below the flow is left. The become flows clear only their two flags,
     * keeping the rest of RegisterManager, and open ProfileActivity. The add-affiliate flow clears
     * everything and just finishes, and the plain flow clears everything and opens LoginActivity.
     */
    private void setBackScreen() {

        if (RegisterManager.getInstance().getCurrentStep() > 1) {
            switchFragment(RegisterManager.getInstance().prevStep());
        } else if (RegisterManager.getInstance().isBecomeAffiliateProcess() ||
                RegisterManager.getInstance().isBecomeCaregiverProcess()) {

            RegisterManager.getInstance().setBecomeAffiliateProcess(false);
            RegisterManager.getInstance().setBecomeCaregiverProcess(false);

            startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
            finish();

        } else if (RegisterManager.getInstance().isAddAffiliateProcess()) {
            RegisterManager.cleanInstance();
            finish();
        } else {
            RegisterManager.cleanInstance();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    /**
     * Request code 0 scans the returned permissions and starts CardNumberScanActivity with request
     * code 1 for each granted CAMERA entry. The PHONE_CALL_REQUEST branch calls
     * UIHelper.performPhoneCall with a null second argument when the first result is a grant, and
     * otherwise only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {

            // permissions and grantResults are parallel arrays of equal length, so the same index
            // reads a permission and its result.
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                int grantResult = grantResults[index];

                if (permission.equals(Manifest.permission.CAMERA) && grantResult == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getApplicationContext(), CardNumberScanActivity.class);
                    startActivityForResult(intent, 1);
                }
            }

        } else if (requestCode == UIHelper.PHONE_CALL_REQUEST) {

            // The length check covers an interrupted request, for which the platform delivers
            // empty arrays.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                UIHelper.performPhoneCall(this, null);

            } else {

                Log.d("CONTACT", "Call Permission Not Granted");

            }
        }

    }

}
