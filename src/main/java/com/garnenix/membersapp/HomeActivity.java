/*
 * Drives the signed-in home screen. Once the PIN lock is created or passed, it fetches the basic
 * profile, and a userLogin broadcast handled here builds the screen, asks for terms acceptance and
 * routes any notification carried by the launching intent. setHomeUI lays out the header, rating,
 * SOS button and logout, clears cached section flags, starts background requests through
 * MMMIntentService and asks Retrofit for dynamic menu links. createMenu then appends those links
 * and the feature-gated built-in tiles to the shared menu list shown in a two-column grid.
 * Receivers registered in onResume and unregistered in onPause bring results back, such as counts,
 * the benefits plan that adds the OTC tile, stars, members and events.
 */
package com.garnenix.membersapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmelor.bridge.ClientFunctions;
import com.melmelor.services.callbacks.CallbackClientReturn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixderen.pinlocklib.PinLockActivity;
import com.garnenix.membersapp.broadcastReceivers.EventsReceiver;
import com.garnenix.membersapp.broadcastReceivers.MyMembersReceiver;
import com.garnenix.membersapp.broadcastReceivers.StarsInformationReceiver;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.HomeMenuItem;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.handlers.ActionBasicProfileHandler;
import com.garnenix.membersapp.common.helpers.LocaleHelper;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.responses.BasicProfileResponse;
import com.garnenix.membersapp.common.utils.FontCache;
import com.garnenix.membersapp.components.CountDownAlertDialog;
import com.garnenix.membersapp.components.HomeAdapter;
import com.garnenix.membersapp.interfaces.DynamicMenuLinksInterface;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.managers.EventsManager;
import com.garnenix.membersapp.model.DynamicMenuLinks;
import com.garnenix.membersapp.model.RequestDynamicMenuLinks;
import com.garnenix.membersapp.model.ResponseDynamicMenuLinks;
import com.garnenix.membersapp.network.RestAPIClient;
import com.garnenix.membersapp.network.RetrofitClientInstance;
import com.garnenix.membersapp.userActivities.userHealthActivities.EncounterDetailActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.LabResultDetailActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyStarsActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SpinnerDialog through OnProgressShow and OnProgressDismiss. RestAPIClient and
 * ActionBasicProfileHandler are both handed this activity.
 */
public class HomeActivity extends MMMActivity implements SpinnerDialog {
    AlertDialog alertInstallApp;
    private FirebaseAnalytics mTracker;
    ProgressDialog progress;
    /**
     * Each receiver is built with this activity, registered in onResume and unregistered in
     * onPause. The final fields make sure both calls refer to the same object.
     */
    private final StarsInformationReceiver starsInformationReceiver = new StarsInformationReceiver(this);
    private final MyMembersReceiver myMembersReceiver = new MyMembersReceiver(this);
    private final EventsReceiver eventsReceiver = new EventsReceiver(this);
    /**
     * Press-and-hold countdown dialog for the SOS button. It is created in setHomeUI, so the touch
     * listener only exists once this is set.
     */
    private CountDownAlertDialog countDownAlertDialog;
    private LinearLayout buttonMessages = null;
    /**
     * Set only when the push-notification prompt sends the user to system settings.
     * _showNotificationAlert stores this field's value with Helper.setFirstLogin.
     */
    private boolean firstLogin = false;
    private ImageButton ibtnSOS;
    private ArrayList<HomeMenuItem> menu = new ArrayList<>();
    private HomeAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private Typeface tf;
    /**
     * Static, so the latest counts from the unread/uncompleted broadcast are shared by every
     * instance of this class and outlive the activity. The receiver resets both to zero when the
     * broadcast carries no extras.
     */
    public static int unreadMessagesCount = 0;
    public static int uncompletedPreventiveCareCount = 0;
    /**
     * Maps a display name to the last logged user id. getIdUserAnswer loads it from the
     * pref_key_install_app JSON, and the install prompt's negative button writes it back.
     */
    private HashMap<String, Integer> answerHashMap;
    private Integer idUserAnswer;
    private String prefAnswerUser;
    private String hashMapString;
    private Gson gson;
    private HashMap<String, Integer> redirectAppHashMap;
    AlertDialog alert;
    AlertDialog alertRedirect;

    /**
     * A single instance reused for the whole activity, so the benefits-plan receiver can check
     * whether the OTC tile is already in the menu before adding it.
     */
    private HomeMenuItem otcMenuItem;

    @Override
    public void OnProgressShow() {
        // Each call builds a fresh dialog and overwrites progress. OnProgressDismiss therefore
        // only closes the most recent one, and an earlier dialog still showing stays up.
        progress = new ProgressDialog(this);
        progress.setTitle("");
        String msg = getString(R.string.checking_data);
        progress.setMessage(msg);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {
        // When buttonMessages is set, its clickability comes back at the same moment the spinner
        // closes.
        if (buttonMessages != null) {
            buttonMessages.setClickable(true);
        }

        if (progress != null) {
            progress.dismiss();
        }
    }

    private void askTerms() {
        // A one-element array because the lambdas below can only capture effectively final locals.
        // The decline callback sets it, so the accept callback skips storing acceptance if it runs
        // afterwards.
        final boolean[] cancelTerms = {false};
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // A missing preference counts as not accepted, so a fresh install always gets the terms
        // dialog. Once the value is true, nothing is shown.
        Boolean acceptTerms = sharedPref.getBoolean("acceptTerms", false);
        if (!acceptTerms) {
            UIHelper.showTermsDialog(
                    dialog -> {
                        if (!cancelTerms[0]) {
                            SharedPreferences.Editor editor =
                                    sharedPref.edit();
                            editor.putBoolean("acceptTerms", true);
                            editor.apply();
                            // Notification routing waits for acceptance and a stored user token.
                            // The intent extra is only consumed inside
                            // redirectToNotificationActivity.
                            if (getIntent().hasExtra("notificationTypeId") && Helper.getUserToken(HomeActivity.this.getApplicationContext()) != null) {
                                redirectToNotificationActivity();
                            }
                        }
                    },
                    dialog -> {
                        // Declining logs the user out. The token and the User singleton are
                        // cleared, LoginActivity is started, the PIN lock is logged out and this
                        // activity finishes.
                        cancelTerms[0] = true;
                        PinLockActivity.setIsFinish(true);
                        Helper.cleanUserToken(HomeActivity.this.getApplicationContext());
                        User.clearInstance();
                        Intent intent = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        PinLockActivity.logout(HomeActivity.this);
                        finish();
                    },
                    this);
        }
    }

    @Override
    public void onPinCreated() {
        super.onPinCreated();
        // Creating a PIN only triggers the terms check here. Unlike onPinSucceed, it neither
        // fetches the profile nor routes notifications.
        askTerms();
    }

    @Override
    public void onPinSucceed(String pin) {
        super.onPinSucceed(pin);

        // The spinner opens before the profile request. The request's result is handed to
        // ActionBasicProfileHandler.
        OnProgressShow();
        getBasicProfile();

        // Routing runs right after unlock and does not wait for the profile response.
        redirectToNotificationActivity();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        otcMenuItem = new HomeMenuItem("otc", getResources().getString(R.string.otc), false);
        // The app's shared analytics tracker. It must be set before setHomeUI, which passes it to
        // CountDownAlertDialog.
        mTracker = ((App) getApplication()).getDefaultTracker();

        // Only a successful basic permission request leads on. The advanced permissions are then
        // requested, and the Bluetooth service starts if the enableBeacon flag in the private
        // settings preferences is true. A false result does nothing.
        ClientFunctions.askPermissions(this.getApplicationContext(), new CallbackClientReturn<String>() {
            @Override
            public void callbackReturn(String username, Boolean result) {
                if (result) {
                    ClientFunctions.askAdvancePermission(getApplicationContext());

                    String KEY_BT_ENABLED = "enableBeacon";
                    SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
                    if (prefs.getBoolean(KEY_BT_ENABLED, false)) {
                        ClientFunctions.startBluetoothService(getApplicationContext());
                    }
                }
            }
        });

        // Without a PIN the home screen is built immediately. With one, building waits for
        // basicProfileBroadcastReceiver or for read-only mode in onResume.
        if (!PinLockActivity.isPinSet(this))
            setHomeUI();
        // An already unlocked PIN lock lets a notification intent be routed at once instead of
        // waiting for onPinSucceed.
        if (PinLockActivity.isUnlocked())
            redirectToNotificationActivity();
    }

    private void redirectToNotificationActivity() {
        Intent intent = getIntent();
        if (intent.hasExtra("notificationTypeId")) {
            // The type arrives as a string extra and is parsed to an int so it can be matched
            // against the Constants notification types.
            int notificationTypeId = Integer.parseInt(intent.getStringExtra("notificationTypeId"));

            switch (notificationTypeId) {
                // Both encounter-rating types open the same detail screen with the numeric type
                // and the rateEncounterNotification marker. referenceId is passed on as
                // encounterId only when present.
                case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_PCP:
                case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_SPECIALIST: {
                    Intent encounterIntent = new Intent(HomeActivity.this, EncounterDetailActivity.class);
                    encounterIntent.putExtra("notificationTypeId", notificationTypeId);
                    encounterIntent.putExtra("rateEncounterNotification", "rateEncounterNotification");
                    if (intent.hasExtra("referenceId")) {
                        encounterIntent.putExtra("encounterId", intent.getStringExtra("referenceId"));
                    }
                    startActivity(encounterIntent);
                    break;
                }
                // Lab results forward referenceId as sampleID to the lab detail screen.
                case Constants.NOTIFICATION_TYPE_LAB_RESULTS: {
                    Intent labResultIntent = new Intent(HomeActivity.this, LabResultDetailActivity.class);
                    labResultIntent.putExtra("sampleID", intent.getStringExtra("referenceId"));
                    startActivity(labResultIntent);
                    break;
                }
                // Any other type opens nothing, but its extra is still removed below.
                default:
                    break;
            }
            // Handled once: a later unlock does not open the same notification again.
            intent.removeExtra("notificationTypeId");
        }
    }

    private void setHomeUI() {
        setContentView(R.layout.activity_home);

        // Needs mTracker, which onCreate sets before any path reaches this method.
        countDownAlertDialog = new CountDownAlertDialog(HomeActivity.this, mTracker);

        //Hide app name
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //Set custom view
        getSupportActionBar().setCustomView(R.layout.user_action_bar);

        // Shared typeface for the welcome text, the logout button and the notification dialogs.
        // _showNotificationAlert reads tf, so it is null until this method has run.
        tf = FontCache.getMonserratRegular(getApplicationContext());

        // With remember-me on, the current username is saved through Helper. Otherwise the
        // remembered data is cleared.
        if (Helper.getRememberMeStatus(getApplicationContext())) {
            Helper.setRememberMeUsername(getApplicationContext(), User.getInstance().getUsername());
        } else {
            Helper.cleanRememberMe(getApplicationContext());
        }

        LinearLayout homeCont = findViewById(R.id.main_cont);
        ImageView legendCaregiverView = findViewById(R.id.legend_caregiver_view);

        // When no member profile is selected, the main container and the caregiver legend are
        // hidden.
        if (CaregiverManager.getInstance().getMemberProfileId() == null) {
            homeCont.setVisibility(View.GONE);
            if (legendCaregiverView != null) {
                legendCaregiverView.setVisibility(View.GONE);
            }
        }

        TextView welcome_caregiver = findViewById(R.id.welcome_caregiver);
        RatingBar userRatingBar = findViewById(R.id.userRating);

        welcome_caregiver.setTypeface(tf);

        // && binds tighter than ||, so this reads as "DisplayStars and member", or "a member
        // profile is selected". The hidden widget also gets 0x0 layout params so it takes no space
        // in the row.
        if (User.hasFeature(FeaturesConstants.DisplayStars) && (User.getInstance().isMember()) || CaregiverManager.getInstance().getMemberProfileId() != null) {
            userRatingBar.setVisibility(View.VISIBLE);
            welcome_caregiver.setVisibility(View.GONE);
            welcome_caregiver.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {
            userRatingBar.setVisibility(View.GONE);
            userRatingBar.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            welcome_caregiver.setVisibility(View.VISIBLE);
        }

        User user = User.getInstance();

        TextView username = findViewById(R.id.username);
        username.setText(user.getDisplayName());

        // Read-only mode requests the viewed member's plan, otherwise the user's own. The result
        // arrives through benefitsPlanReceiver.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionGetBenefitsPlan(getApplicationContext(),
                    CaregiverManager.getInstance().getMemberProfileId());
        } else {
            MMMIntentService.startActionGetBenefitsPlan(getApplicationContext(),
                    User.getInstance().getBeneficiaryProtectedId());
        }

        // The rating comes from the User singleton. The bar is hidden again when DisplayStars is
        // off, even if the branch above made it visible.
        userRatingBar = findViewById(R.id.userRating);
        userRatingBar.setRating(user.getStarsRating());

        if (!User.hasFeature(FeaturesConstants.DisplayStars)) {
            userRatingBar.setVisibility(View.GONE);
        }

        // Hidden by default and shown only for members with SOS enabled. onResume repeats the same
        // check to pick up later changes.
        ibtnSOS = findViewById(R.id.sos_ibutton);
        ibtnSOS.setVisibility(View.GONE);

        if (Helper.getIsMember(getApplicationContext()) && Helper.getSosEnabled(getApplicationContext())) {
            ibtnSOS.setVisibility(View.VISIBLE);
        }
        ibtnSOS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every listed permission must be granted. Otherwise the touch only opens the
                // permission alert and returns false, so it is not consumed.
                if (UIHelper.hasPermissions(getApplicationContext(),
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.BODY_SENSORS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )) {
                    // Press-and-hold behavior. Pressing opens the countdown dialog and starts its
                    // timer. Lifting the finger or a cancelled gesture closes it and stops the
                    // timer, so letting go early aborts the countdown. Move events fall through to
                    // return false.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            countDownAlertDialog.show();
                            countDownAlertDialog.countDownTimer.start();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            countDownAlertDialog.dismiss();
                            countDownAlertDialog.countDownTimer.cancel();
                            return true;
                    }
                }else {
                    UIHelper.displayAlertToGetMMMAlertaPermission(HomeActivity.this);
                }

                return false;
            }
        });

        // Event logout button
        View.OnClickListener eventLogoutBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only caregiver mode the button acts as go-back: the caregiver mode is
                // reset and the activity finishes without logging out.
                if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                    User.getInstance().resetCaregiverATuMesaMode(getApplicationContext());
                    HomeActivity.this.finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle(R.string.logout_confirm_title);
                    builder.setMessage(R.string.logout_confirm_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.language_yes, new DialogInterface.OnClickListener() {
                                // Confirming runs the same logout steps as declining the terms:
                                // token and user cleared, LoginActivity opened, PIN lock logged
                                // out, activity finished.
                                public void onClick(DialogInterface dialog, int id) {
                                    //Navigate to login activity
                                    PinLockActivity.setIsFinish(true);
                                    Helper.cleanUserToken(getApplicationContext());
                                    User.clearInstance();

                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                    PinLockActivity.logout(HomeActivity.this);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.language_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        };

        // Cached per-section flags are cleared and the events singleton is reset every time the
        // home screen is built. onResume resets the events singleton again.
        Helper.clearProfileFlags(getApplicationContext());
        Helper.cleanHealthFlags(getApplicationContext());
        Helper.clearRewardsFlags(getApplicationContext());
        Helper.clearServicesFlags(getApplicationContext());
        Helper.clearDirectoryFlags(getApplicationContext());

        EventsManager.getInstance().resetInstance();

        // Both branches attach the same listener to logoutTopLeftBtn. Only the label and the
        // typeface differ by mode.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            Button gotoHomeBtn = findViewById(R.id.logoutTopLeftBtn);
            gotoHomeBtn.setOnClickListener(eventLogoutBtn);
            gotoHomeBtn.setText(getString(R.string.home_goBack));
        }

        if (!CaregiverManager.getInstance().isInReadOnlyMode()) {
            Button btnLogout = findViewById(R.id.logoutTopLeftBtn);
            // English and Spanish locales get the top-left-corner logout string. Every other
            // locale uses home_logOut.
            if (Helper.getCurrentLocale(getApplicationContext()).getLanguage().compareTo("en") == 0 || Helper.getCurrentLocale(getApplicationContext()).getLanguage().compareTo("es") == 0) {
                btnLogout.setText(getString(R.string.home_logOut_top_left_corner));
            } else {
                btnLogout.setText(getString(R.string.home_logOut));
            }
            btnLogout.setTypeface(tf, Typeface.NORMAL);
            btnLogout.setOnClickListener(eventLogoutBtn);
        }

        ImageView starsIcon = findViewById(R.id.starsIcon);

        if (User.hasFeature(FeaturesConstants.ViewMyStars)) { //Stars

            // Non-members never see the stars icon, even when the feature is on.
            if (!User.getInstance().isMember()) {
                starsIcon.setVisibility(View.GONE);
            } else {
                starsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The spinner is shown before the flag is checked. When stars data is
                        // already flagged, it is dismissed right after MyStarsActivity opens;
                        // progress is non-null because OnProgressShow just set it. Otherwise it
                        // stays up while the stars request runs.
                        OnProgressShow();

                        if (Helper.getStarsInformationFlagStatus(getApplicationContext())) {

                            Intent goToActivity = new Intent(getApplicationContext(), MyStarsActivity.class);
                            startActivity(goToActivity);

                            progress.dismiss();

                        } else {

                            MMMIntentService.startActionGetStarsInformation(getApplicationContext(),
                                    User.getInstance().getBeneficiaryProtectedId());
                        }
                    }
                });
            }

        } else {
            starsIcon.setVisibility(View.GONE);
        }

        // Starts the background count request. The results arrive in
        // bReceiverUnreadMessagesUncompletedPreventiveCareCount.
        getCountUnreadMessagesUncompletedPreventiveCareCount();

        // Cleared before the asynchronous links request because createMenu only appends. Without
        // this, each rebuild of the screen would add every tile again.
        menu.clear();
        //Create request body
        RequestDynamicMenuLinks menuLinksRequest = new RequestDynamicMenuLinks();
        menuLinksRequest.BeneficiaryId = Beneficiary.getInstance().getBeneficiaryId();

        // Retrofit runs this callback later on the main thread, after the adapter below exists, so
        // createMenu can notify mAdapter. A non-success status or a network failure still builds
        // the built-in tiles, just without dynamic links.
        Call<ResponseDynamicMenuLinks> menuLinksCall = RetrofitClientInstance.getRetrofitUserInstance(getApplicationContext()).create(DynamicMenuLinksInterface.class).getDynamicMenuLinks(menuLinksRequest);
        menuLinksCall.enqueue(new Callback<ResponseDynamicMenuLinks>() {
            @Override
            public void onResponse(Call<ResponseDynamicMenuLinks> call, Response<ResponseDynamicMenuLinks> response) {
                if (response.isSuccessful()){
                    ResponseDynamicMenuLinks dynamicMenuLinks = response.body();
                    createMenu(dynamicMenuLinks.DynamicMenuLinks);
                } else {
                    createMenu(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseDynamicMenuLinks> call, Throwable t) {
                createMenu(null);
            }
        });

        // The adapter wraps the same menu list object, so additions from createMenu and
        // benefitsPlanReceiver appear after notifyDataSetChanged. The grid has two columns per
        // row.
        mAdapter = new HomeAdapter(menu, this);
        mRecyclerView = findViewById(R.id.rv_home);
        mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        // Logs the Home event, tagged as beneficiary or caregiver according to the member flag.
        Bundle bundle = new Bundle();
        bundle.putString("type",
                User.getInstance().isMember() ? Constants.GoogleAnalytics.Register.AsBeneficiary :
                        Constants.GoogleAnalytics.Register.AsCaregiver);
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Home, bundle);

    }

    //Shows the push notification alert or the install app alert
    private void _showNotificationAlert(String message, String noText, String yesText, String useFrom) {

        // The dialog is not cancelable, so it closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // The same builder serves both prompts; useFrom selects which preference the
                        // negative button writes.
                        if (useFrom.contentEquals("enable_push_notification")) {
                            editor.putBoolean("pref_key_push_notifications", false).apply();
                        } else if (useFrom.contentEquals("install_app_store")) {
                            // Requires answerHashMap to be loaded already, which getIdUserAnswer
                            // does. The current display name is mapped to the last logged user id,
                            // the whole map is saved back as JSON, and an InstallNo event is
                            // logged with an empty bundle.
                            answerHashMap.put(User.getInstance().getDisplayName(), Helper.getLastUserIdLog(getApplicationContext()));
                            gson = new Gson();
                            hashMapString = gson.toJson(answerHashMap);
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .edit().putString("pref_key_install_app", hashMapString).apply();

                            Bundle bundle = new Bundle();
                            ((App) getApplicationContext()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.InstallNo, bundle);
                        }
                    }
                })
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes on the push prompt opens this app's system settings page only when
                        // notifications are blocked at system level, and sets firstLogin. When
                        // notifications are already allowed, it just stores
                        // pref_key_push_notifications as true. Yes on the install prompt does
                        // nothing.
                        if (useFrom.contentEquals("enable_push_notification")) {
                            //Redirect to our app settings
                            if (!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
                                firstLogin = true;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("pref_key_push_notifications", true).apply();
                            }
                        }

                    }
                });

        // The install prompt is kept in alertInstallApp so that onPause can dismiss it. The push
        // prompt goes to alert, which onPause does not touch. In both cases the message and the
        // buttons are restyled with tf after show, because the dialog's views exist only from then
        // on. The negative button is null-checked.
        if (useFrom.contentEquals("install_app_store")) {

            alertInstallApp = builder.create();
            alertInstallApp.show();
            TextView messageTextInReview = alertInstallApp.findViewById(android.R.id.message);
            messageTextInReview.setTypeface(tf);

            Button buttonInReview = alertInstallApp.getButton(DialogInterface.BUTTON_POSITIVE);
            buttonInReview.setTypeface(tf);

            buttonInReview = alertInstallApp.getButton(DialogInterface.BUTTON_NEGATIVE);

            if (buttonInReview != null)
                buttonInReview.setTypeface(tf);

        } else {

            alert = builder.create();
            alert.show();

            TextView messageText = alert.findViewById(android.R.id.message);
            messageText.setTypeface(tf);

            Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setTypeface(tf);

            button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

            if (button != null)
                button.setTypeface(tf);
        }


        // Runs right after show, before either button can be pressed, so it stores firstLogin as
        // it is at this moment. A later press that sets the field to true does not reach this
        // call.
        if (useFrom.contentEquals("enable_push_notification")) {
            Helper.setFirstLogin(getApplicationContext(), firstLogin);
        }
    }

    private void getCountUnreadMessagesUncompletedPreventiveCareCount() {
        // Always uses the user's own protected id, even in read-only caregiver mode.
        String beneficiaryId = User.getInstance().getBeneficiaryProtectedId();
        MMMIntentService.startActionGetUnreadUncompletedNotificationsBeneficiary(getApplicationContext(), beneficiaryId);
    }

    //Get idUserAnswer to initialize variable
    private Integer getIdUserAnswer() {
        gson = new Gson();
        // Without a saved map, the default JSON gives a map whose only entry is "key", so any
        // other display name yields 0. Example: saved {"userA":17} with display name userA returns
        // 17, and userB returns 0. It also sets gson, prefAnswerUser, answerHashMap and
        // idUserAnswer as side effects.
        prefAnswerUser = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_key_install_app", "{\"key\":0}");
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        answerHashMap = gson.fromJson(prefAnswerUser, type);
        if (!(answerHashMap.get(User.getInstance().getDisplayName()) == null)) {
            idUserAnswer = answerHashMap.get(User.getInstance().getDisplayName());
        } else {
            idUserAnswer = 0;
        }

        return idUserAnswer;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Seven receivers are registered here, each matched by an unregisterReceiver in onPause.
        // The two lists must stay in step, because unregistering a receiver that was never
        // registered throws. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(this, basicProfileBroadcastReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.userLogin"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myMembersReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getMyMembers"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, starsInformationReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getStarsInformation"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, eventsReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.eventsList"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, bReceiverMessages, new IntentFilter("messages_done"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, bReceiverUnreadMessagesUncompletedPreventiveCareCount, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.messageUnreadUncompletedPreventiveCareCount"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, benefitsPlanReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getBenefitsPlan"), ContextCompat.RECEIVER_NOT_EXPORTED);
        //Reset the events instance
        EventsManager.getInstance().resetInstance();

        //Push notification alert
        if (Helper.isFirstLogin(getApplicationContext())) {
            // Shown on each resume for as long as Helper.isFirstLogin reports true.
            _showNotificationAlert(getString(R.string.push_notification), getString(R.string.language_no), getString(R.string.language_yes), "enable_push_notification");
        }

        // With a PIN that is set and unlocked in normal mode, the profile is fetched again and the
        // screen is rebuilt when the userLogin broadcast arrives. Read-only mode skips the fetch
        // and rebuilds directly. A locked or missing PIN does neither here.
        if (PinLockActivity.isPinSet(HomeActivity.this) && PinLockActivity.getState() == PinLockActivity.State.UNLOCKED && !CaregiverManager.getInstance().isInReadOnlyMode() ) {
            getBasicProfile();
        } else if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            setHomeUI();
        }

        // ibtnSOS is null until setHomeUI has run. Once it exists, its visibility is refreshed in
        // case the member or SOS settings changed.
        if (ibtnSOS != null) {
            if (Helper.getIsMember(getApplicationContext()) && Helper.getSosEnabled(getApplicationContext())) {
                ibtnSOS.setVisibility(View.VISIBLE);
            } else {
                ibtnSOS.setVisibility(View.GONE);
            }
        }
    }

    private void getBasicProfile() {
        // Success hands the body to processBasicProfile. Both failure callbacks, with or without a
        // response body, call processFailure. A new handler bound to this activity is built for
        // each callback.
        RestAPIClient apiClient = new RestAPIClient(new RestApiClientInt<BasicProfileResponse>() {

            @Override
            public void response(BasicProfileResponse response) {
                ActionBasicProfileHandler basicProfileHandler = new ActionBasicProfileHandler(HomeActivity.this);
                basicProfileHandler.processBasicProfile(response);
            }

            @Override
            public void failure() {
                ActionBasicProfileHandler basicProfileHandler = new ActionBasicProfileHandler(HomeActivity.this);
                basicProfileHandler.processFailure();
            }

            @Override
            public void failure(BasicProfileResponse props) {
                ActionBasicProfileHandler basicProfileHandler = new ActionBasicProfileHandler(HomeActivity.this);
                basicProfileHandler.processFailure();
            }
        }, this);

        apiClient.getUserBasicProfile();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the seven registrations in onResume, one for one.
        unregisterReceiver(basicProfileBroadcastReceiver);
        unregisterReceiver(myMembersReceiver);
        unregisterReceiver(starsInformationReceiver);
        unregisterReceiver(eventsReceiver);
        unregisterReceiver(bReceiverMessages);
        unregisterReceiver(bReceiverUnreadMessagesUncompletedPreventiveCareCount);
        unregisterReceiver(benefitsPlanReceiver);

        // Open redirect and install dialogs are dismissed when the activity pauses. The
        // push-notification dialog held in alert is not.
        if (alertRedirect != null) {
            alertRedirect.dismiss();
        }

        if (alertInstallApp != null) {
            alertInstallApp.dismiss();
        }
    }

    private BroadcastReceiver bReceiverMessages = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The messages_done broadcast only closes the spinner and re-enables buttonMessages.
            OnProgressDismiss();
        }
    };

    public static void _reCallGetMyMemberView(Context context) {
        // Static so any Context can use it. A fresh MyMembersReceiver without an activity is
        // registered before the members request starts, so the result broadcast already has a
        // listener. This method does not unregister that receiver.
        ContextCompat.registerReceiver(context,
                new MyMembersReceiver(null),
                new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getMyMembers"), ContextCompat.RECEIVER_NOT_EXPORTED);

        MMMIntentService.startActionGetMyMembers(context);
    }

    private BroadcastReceiver basicProfileBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // In normal mode the user id, the member flag and the getMedicareBI value are
            // persisted through Helper. Read-only mode leaves them untouched.
            if (!CaregiverManager.getInstance().isInReadOnlyMode()) {
                Helper.setLastUserIdLog(HomeActivity.this.getApplicationContext(), User.getInstance().getUserId());
                Helper.setIsMember(HomeActivity.this.getApplicationContext(), User.getInstance().isMember());
                Helper.setMedicareBI(HomeActivity.this.getApplicationContext(), User.getInstance().getMedicareBI());
            }

            // The UI is built here only when a PIN exists, because without one onCreate has
            // already built it. Terms are checked on every profile broadcast, but askTerms shows
            // nothing once they are accepted.
            if (PinLockActivity.isPinSet(context)) {
                setHomeUI();
            }

            askTerms();
        }
    };

    private BroadcastReceiver benefitsPlanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Beneficiary beneficiary = User.getInstance().getBeneficiary();
            // The OTC tile needs the ViewOTC feature and a beneficiary whose product is flagged as
            // OTC; a null beneficiary or product skips it. Its place in the grid depends on
            // whether this broadcast arrives before or after createMenu.
            if (User.hasFeature(FeaturesConstants.ViewOTC) &&
                    beneficiary != null &&
                    beneficiary.getProduct() != null &&
                    beneficiary.getProduct().getIsOTC()) {
                if(!menu.contains(otcMenuItem)){
                    menu.add(otcMenuItem);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private BroadcastReceiver bReceiverUnreadMessagesUncompletedPreventiveCareCount = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();

            if (b != null) {
                // Missing keys default to 0. Example: unread 3 and preventive 0 refreshes the
                // tiles, while both at 0 leave the adapter as it was.
                unreadMessagesCount = b.getInt("unreadMessagesCount",0);
                uncompletedPreventiveCareCount = b.getInt("uncompletedPreventiveCareCount", 0);
            } else {
                unreadMessagesCount = 0;
                uncompletedPreventiveCareCount = 0;
            }

            if (unreadMessagesCount > 0 || uncompletedPreventiveCareCount > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }

    };

    //Create menu
    public void createMenu(ArrayList<DynamicMenuLinks> dlinks) {
        // Appends only. Dynamic links come first, and each is kept only if its available modules
        // include the Home module. A null list, from a failed request, skips this part.
        if (dlinks != null){
            for (DynamicMenuLinks dl:dlinks){
                if (dl.getAvailableModules().contains(Constants.DynamicMenuLinks.Home)){
                    HomeMenuItem item = new HomeMenuItem();
                    item.setId(dl.getId());
                    // The title below is parsed with Html.fromHtml and stored as plain text, so
                    // tags in the server title are dropped.
                    item.setImageUrl(dl.getImgUrlMobile());
                    // The title and the redirect URL follow the current language.
                    item.setTitle(String.valueOf(Html.fromHtml(Helper.getCurrentLanguage(this).equalsIgnoreCase("en") ? dl.getTitleEn() : dl.getTitleEs())));
                    // Any language other than English uses the Spanish title and URL.
                    if (Helper.getCurrentLanguage(this).equalsIgnoreCase("en")){
                        item.setRedirectURL(dl.getRedirectUrlEn());
                    } else {
                        item.setRedirectURL(dl.getRedirectUrlEs());
                    }
                    menu.add(item);
                }
            }
        }
        // Built-in tiles follow in a fixed order, each gated by a feature flag. Profile is for
        // anyone. Health, rewards, services, press and aTuMesa are for members or read-only
        // viewing. Messages, calendar and directory are for members or caregivers outside
        // read-only mode. Members under care and guides are only for caregivers outside read-only
        // mode.
        if (User.hasFeature(FeaturesConstants.ViewProfile)) { //Profile
            menu.add(new HomeMenuItem("profile", getResources().getString(R.string.home_button_profile), false));
        }

        if (User.hasFeature(FeaturesConstants.ViewHealth)) { //Health
            if (User.getInstance().isMember() || CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("health", getResources().getString(R.string.home_button_health), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewRewards)) { //Rewards
            if (User.getInstance().isMember() || CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("rewards", getResources().getString(R.string.home_button_reward), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewMessages)) { //Messages
            if ((User.getInstance().isMember() || User.getInstance().isCaregiver()) && !CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("messages", getResources().getString(R.string.home_button_messages), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewCalendar)) { //Calendar
            if ((User.getInstance().isMember() || User.getInstance().isCaregiver()) && !CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("calendar", getResources().getString(R.string.home_button_calendar), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewDirectory)) { //Directory
            if ((User.getInstance().isMember() || User.getInstance().isCaregiver()) && !CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("directory", getResources().getString(R.string.home_button_contacts), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewMembersUnderMyCare)) { //Caregivers members
            if (User.getInstance().isCaregiver() && !CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("member_under_my_care", getResources().getString(R.string.home_button_afiliate), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewServices)) { //Forms Services
            if (User.getInstance().isMember() || CaregiverManager.getInstance().isInReadOnlyMode()) {
                    menu.add(new HomeMenuItem("services", getResources().getString(R.string.home_button_services), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewPRESS)) { //Press
            if (User.getInstance().isMember() || CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("press", getResources().getString(R.string.home_button_PRESS), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewCaregiverGuides)) { //Caregivers guide
            if (User.getInstance().isCaregiver() && !CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("caregivers_guides", getResources().getString(R.string.home_button_guides), false));
            }
        }

        if (User.hasFeature(FeaturesConstants.ViewATuMesa)) { //A Tu Mesa
            if (User.getInstance().isMember() || CaregiverManager.getInstance().isInReadOnlyMode()) {
                menu.add(new HomeMenuItem("aTuMesa", getResources().getString(R.string.aTuMesa), false));
            }
        }

        // Closes the latest spinner, such as the one opened by onPinSucceed, and then redraws the
        // grid with everything appended.
        OnProgressDismiss();
        mAdapter.notifyDataSetChanged();
    }
}
