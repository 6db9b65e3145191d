/*
 * Base activity on top of PinLockActivity that sets up toolbar styling, an SOS press-and-hold
 * button, an inactivity receiver and the app's PIN lock callbacks. onCreate loads fonts, applies
 * the manifest label as the title and registers this activity as the PinLockInt handler. onResume
 * and onPause register and unregister InactiveUserReceiver as a pair. The PIN callbacks move the
 * refresh token and username between secure storage, default SharedPreferences, RestApiManager and
 * the User singleton. Failed attempts are counted in a static field shared by every instance;
 * reaching three clears the session and leads to LoginActivity.
 */
package com.garnenix.membersapp.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melmelor.bridge.ClientFunctions;
import com.melmelor.services.callbacks.CallbackClientReturn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixderen.pinlocklib.PinLockActivity;
import com.ixderen.pinlocklib.model.OptionalButton;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.LoginActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.SplashActivity;
import com.garnenix.membersapp.broadcastReceivers.InactiveUserReceiver;
import com.garnenix.membersapp.common.helpers.LocaleHelper;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.utils.FontCache;
import com.garnenix.membersapp.components.CountDownAlertDialog;

public class MMMActivity extends PinLockActivity implements PinLockActivity.PinLockInt {
    /**
     * Static, so the count carries across activity instances. onPinFail increments it,
     * onPinSucceed and the failure dialog reset it, and onPause logs out when it equals exactly 3.
     */
    public static int pinCodeAttempts;
    private OptionalButton optionalButton;
    /**
     * Shown, with its countdown running, only while the SOS button is held down.
     */
    private CountDownAlertDialog countDownAlertDialog;
    private FirebaseAnalytics mTracker;
    /**
     * Loaded in onCreate so subclasses can apply the same fonts to their own views.
     */
    protected Typeface tf, tfBold, tfLight;

    //BroadcastReceiver used to detect inactive user.
    private InactiveUserReceiver inactiveUserReceiver = new InactiveUserReceiver(this);


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here applies LocaleHelper's locale to resources before
        // onCreate runs.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.tf = FontCache.getMonserratRegular(this.getApplicationContext());
        this.tfBold = FontCache.getMonserratBold(this.getApplicationContext());
        this.tfLight = FontCache.getMonserratLight(this.getApplicationContext());

        // Depending on when a subclass sets its layout, this may be null. The catch-all around the
        // typeface call then skips styling instead of crashing.
        Toolbar toolbar = findViewById(R.id.action_bar);
        PackageManager packageManager = getPackageManager();
        //Analytics Tracker
        mTracker = ((App) getApplication()).getDefaultTracker();
        countDownAlertDialog = new CountDownAlertDialog(this, mTracker);

        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // A labelRes of 0 means the activity declares no label of its own, so the action bar
            // title is left as it is.
            if (activityInfo.labelRes != 0) {
                getSupportActionBar().setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            ((TextView) toolbar.getChildAt(0)).setTypeface(tf);
        } catch (Exception e) {

        }

        // Registers this activity as the PIN lock listener, so the onPin* and onLogout methods
        // below receive its events.
        setCallBackInt(this);

        setButtonSosUI();

        centerActionBarTitle();
    }

    private void setButtonSosUI() {
        optionalButton = new OptionalButton();

        // Shown only for a member with SOS enabled; onShowButton recomputes this from the same two
        // flags.
        optionalButton.setVisible(Helper.getIsMember(getApplicationContext()) && Helper.getSosEnabled(getApplicationContext()));
        optionalButton.setBackGroundResource(R.drawable.corners_ibutton);
        optionalButton.setPaddingTop(12);
        optionalButton.setPaddingBottom(12);
        optionalButton.setPaddingLeft(12);
        optionalButton.setPaddingRight(12);
        optionalButton.setSourceImage(R.mipmap.mmm_alerta);

        // Pressing shows the dialog and starts the countdown; releasing or a cancelled gesture
        // dismisses it and cancels the countdown, so it runs only while the finger stays down.
        optionalButton.setOnTouchListener(new View.OnTouchListener() {
                                              @Override
                                              public boolean onTouch(View v, MotionEvent event) {

                                                  // All nine permissions must be granted. If any is
                                                  // missing, the permission prompt is shown and false
                                                  // is returned, so the gesture is not consumed.
                                                  if (UIHelper.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                                                          Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BODY_SENSORS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                      switch (event.getAction()) {
                                                          case MotionEvent.ACTION_DOWN:
                                                              countDownAlertDialog.show();
                                                              countDownAlertDialog.countDownTimer.start();

                                                              return true;

                                                          case MotionEvent.ACTION_UP:
                                                              countDownAlertDialog.dismiss();
                                                              countDownAlertDialog.countDownTimer.cancel();

                                                              return true;

                                                          case MotionEvent.ACTION_CANCEL:
                                                              countDownAlertDialog.dismiss();
                                                              countDownAlertDialog.countDownTimer.cancel();

                                                              return true;
                                                      }
                                                  } else {
                                                      UIHelper.displayAlertToGetMMMAlertaPermission(MMMActivity.this);
                                                  }


                                                  // Reached for other actions such as ACTION_MOVE and
                                                  // after the permission prompt; the event is left
                                                  // unhandled.
                                                  return false;
                                              }
                                          }
        );

        setOptionalButton(optionalButton);
    }

    protected void centerActionBarTitle() {
        Toolbar toolbar = findViewById(R.id.action_bar);
        if (toolbar != null) {
            Helper.centerToolbarTitle(toolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        centerActionBarTitle();

        //To detect inactive user
        registerReceiver(inactiveUserReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.clientAuthorization"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Balances the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so these two calls must stay paired.
        unregisterReceiver(inactiveUserReceiver);

        //Log out if pin code attempts have reached 3
        if (pinCodeAttempts == 3) {
            pinCodeAttempts = 0;

            //Logout
            logout(getApplicationContext());

            finish();
        }

    }

    @Override
    public void onPinSucceed(String pin) {

        try {
            // A correct PIN clears the failure count so earlier misses do not carry over.
            pinCodeAttempts = 0;

            //Presets refresh token and username after login with PIN code
            if (containsSecureValue(MMMActivity.this, "user-refresh-token")) {
                RestApiManager.setRefreshToken(readSecureValue("user-refresh-token", this));
            }

            //Set username in user object to user that's currently logged in
            User.getInstance().setUsername(PreferenceManager.getDefaultSharedPreferences(this).getString("username", null));

        } catch (Exception e) {
            //Catch potential secure storage errors and return to the splash activity
            e.printStackTrace();

            //Logout
            logout(this);

            // Any storage error ends the session and restarts the flow at SplashActivity instead
            // of leaving a half-restored user.
            Intent intent = new Intent(MMMActivity.this, SplashActivity.class);
            startActivity(intent);

            finish();

        }
    }

    @Override
    public void onPinCreated() {
        //Persists refresh token and username after PIN code creation
        try {
            // Stores what onPinSucceed later reads back: the refresh token in secure storage and
            // the username in default preferences.
            RestApiManager.persistRefreshToken(this);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("username", User.getInstance().getUsername());
            editor.apply();

        } catch (Exception e) {
            //Catch potential secure storage errors
            e.printStackTrace();
        }
    }

    @Override
    public void onPinFail() {

        // Pre-increment means the third failure takes this branch, with the count going from 2 to
        // 3. The session token and User singleton are cleared before the dialog appears.
        if (++pinCodeAttempts >= 3) {
            Helper.cleanUserToken(getApplicationContext());
            User.clearInstance();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.invalidPinMessage))
                    .setCancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            pinCodeAttempts = 0;
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            PinLockActivity.logout(getApplicationContext());
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });


            AlertDialog alertDialog = builder.create();
            alertDialog.show();


        }
    }

    @Override
    public void onLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_confirm_title);
        builder.setMessage(R.string.logout_confirm_message)
                .setCancelable(false)
                .setPositiveButton(R.string.language_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Order on confirm: clear the stored token and the User singleton, open
                        // LoginActivity, and call the SOS-service logout only when the SOS button
                        // applies. Then clear the PIN lock state and finish this activity.
                        Helper.cleanUserToken(getApplicationContext());
                        User.clearInstance();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        if (Helper.getIsMember(getApplicationContext()) && Helper.getSosEnabled(getApplicationContext())) {
                            logoutfromMMMAlerta();
                        }
                        PinLockActivity.logout(MMMActivity.this);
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

    @Override
    public void onPinChangeSucceed() {
        try {

            //Sets new refresh token after PIN code change
            RestApiManager.setRefreshToken(PinLockActivity.readSecureValue("user-refresh-token", MMMActivity.this));

            //Sets new username after PIN code change
            User.getInstance().setUsername(PreferenceManager.getDefaultSharedPreferences(this).getString("username", null));

            Toast toast = Toast.makeText(MMMActivity.this, this.getString(R.string.changePinSuccess), Toast.LENGTH_LONG);
            toast.show();

            // Finishing after a successful change returns to the previous screen.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            this.logout(MMMActivity.this);
            Intent intent = new Intent(MMMActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPinChangeCancel() {
        finish();
    }

    @Override
    public void onPinChangeFail() {
        Toast toast = Toast.makeText(MMMActivity.this, this.getString(R.string.changePinFail), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onShowButton() {
        // Re-evaluates visibility from the current member and SOS flags, then hands the button
        // back to the lock screen.
        optionalButton.setVisible(Helper.getIsMember(getApplicationContext()) && Helper.getSosEnabled(getApplicationContext()));
        setOptionalButton(optionalButton);
    }

    public void addFirebaseAnalitycsEvent(String eventName) {
        // Gets the tracker from the application object; it is the same default tracker onCreate
        // stores in mTracker.
        FirebaseAnalytics tracker = ((App) this.getApplicationContext()).getDefaultTracker();
        tracker.logEvent(eventName, null);
    }

    private void logoutfromMMMAlerta() {

        // The callback body is empty, so the SOS-service logout result, success or failure, has no
        // effect on the logout flow.
        ClientFunctions.logout(this.getApplicationContext(), new CallbackClientReturn() {
            @Override
            public void callbackReturn(Object objReturn, Boolean isSucess) {

            }
        });
    }

}
