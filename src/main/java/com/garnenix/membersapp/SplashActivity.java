/*
 * Runs the start-up screen: it reads an environment configuration from a native library, selects
 * the saved environment, starts client authorization and then reacts to results that a service
 * broadcasts back. An authorization result of 5 leads to fetching the Android-scope settings. The
 * other receiver handles the app-version outcomes: a maintenance notice, a forced or optional
 * update prompt, a network error, or a move to the login screen. Both receivers are registered
 * only between onResume and onPause, so a broadcast sent while the screen is paused is not handled
 * here. A launch from a notification is forwarded to the home or login screen with its extras.
 */
package com.garnenix.membersapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixderen.pinlocklib.PinLockActivity;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.handlers.ActionGetGeneralSettingsHandler;
import com.garnenix.membersapp.common.handlers.ActionGetGlobalSettingsHandler;
import com.garnenix.membersapp.common.helpers.LocaleHelper;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.responses.ConfigurationParameter;
import com.garnenix.membersapp.common.utils.JsonUtils;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.config.ConfigEnvironments;
import com.garnenix.membersapp.network.RestAPIClient;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept so that dialogs built inside the receivers, where this refers to the receiver, get the
     * activity as their context.
     */
    private AppCompatActivity activity;

    /**
     * Loaded once in onCreate and reused for each dialog's message and buttons; it is null until
     * onCreate has run.
     */
    private Typeface typeface;

    static {
        // Runs once when the class is loaded, before any instance exists, so stringFromJNI is
        // bound by the time onCreate calls it. Without it, that call would throw
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in native-lib; its return is parsed as JSON into ConfigEnvironments.
     */
    public native String stringFromJNI();

    @Override
    protected void attachBaseContext(Context context) {
        // The base context passes through LocaleHelper.onAttach before any resource is read, so
        // every getString here uses the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String json = stringFromJNI();
        // The parsed configuration goes into a static field, so it outlives this activity. The
        // environment is then picked from the default shared preferences, with index 0 when
        // "environment" was never saved.
        EnvironmentUtils.configEnvironments = JsonUtils.getGsonInstance().fromJson(json, ConfigEnvironments.class);
        EnvironmentUtils.Environment.setEnvironment(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("environment", 0));

        setContentView(R.layout.splash_main);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
        ((TextView) findViewById(R.id.slash_loading)).setTypeface(typeface);

        activity = this;

        // The authorization result comes back only as a broadcast on the clientAuthorization
        // action, which receiverAuthorization handles.
        MMMIntentService.startActionClientAuthorization(getApplicationContext());

        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Splash, new Bundle());
        // Created before any navigation, so that on API 26 and above notifications have a channel.
        createNotificationChannel();
        Intent launchIntent = getIntent();

        // Only launches carrying "notificationTypeId" are routed here, with every extra copied
        // across. With a stored token they go to HomeActivity. With no token they go to
        // LoginActivity only if no PIN is set; with a PIN set, nothing is started here. This
        // activity does not finish in any of these cases.
        if (launchIntent.hasExtra("notificationTypeId") && Helper.getUserToken(getApplicationContext()) != null) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtras(launchIntent);
            startActivity(intent);
        } else if (launchIntent.hasExtra("notificationTypeId") && Helper.getUserToken(getApplicationContext()) == null) {
            if(!PinLockActivity.isPinSet(this)){
                // send user to login view
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtras(launchIntent);
                startActivity(intent);
            }
        }

    }

    /**
     * Handles the appId broadcast. A missing bundle or an unlisted code starts nothing, but the
     * caregiver mode reset at the end still runs.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt gives 0 when "result" is absent, and 0 matches none of the codes below.
                int resultCode = bundle.getInt("result");
                // Code 3 goes straight to the login screen and closes this one.
                if (resultCode == 3) {
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(loginIntent);
                    finish();

                } else if (resultCode == 1) {
                    // Code 1 shows the maintenance message in a dialog that cannot be cancelled;
                    // its only button closes this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getString(R.string.under_maintenance))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    ((TextView) alert.findViewById(android.R.id.message)).setTypeface(typeface);
                    // The font is set after show(), because the dialog's message view and buttons
                    // exist only once it is shown.
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
                } else if (resultCode == 28) {
                    // Code 28 offers only the download button, so the user cannot continue: the
                    // button opens the store URL from Helper and closes this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getString(R.string.error_incorrect_mandatory_version))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.download_version), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.getStoreUrl(context)));
                                    SplashActivity.this.startActivity(storeIntent);
                                    finish();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    ((TextView) alert.findViewById(android.R.id.message)).setTypeface(typeface);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
                } else if (resultCode == 2) {
                    // With code 2 the user may continue. Accepting goes on to fetch the global
                    // settings ("103"), as a matching version does, instead of closing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getString(R.string.error_incorrect_version))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.accept_version), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Global settings are fetched with the MEMBER_APP_GLOBAL
                                    // scope, unlike the ANDROID_SCOPE fetch in getGeneralSettings.
                                    // Both failure callbacks end in the same onFailure call, and
                                    // this activity stays open.
                                    new RestAPIClient(new RestApiClientInt<List<ConfigurationParameter>>() {
                                        @Override
                                        public void response(List<ConfigurationParameter> param) {
                                            new ActionGetGlobalSettingsHandler(context).processGlobalSettings(param);
                                        }

                                        @Override
                                        public void failure(List<ConfigurationParameter> param) { new ActionGetGlobalSettingsHandler(context).onFailure(0, null, null); }

                                        @Override
                                        public void failure() { new ActionGetGlobalSettingsHandler(context).onFailure(0, null, null); }
                                    }, context).getConfigurations(Constants.MEMBER_APP_GLOBAL);
                                }
                            })
                            .setPositiveButton(getString(R.string.download_version), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Same store action as code 28, and choosing it closes this
                                    // activity, while the accept button leaves it open.
                                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.getStoreUrl(context)));
                                    SplashActivity.this.startActivity(storeIntent);
                                    finish();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    ((TextView) alert.findViewById(android.R.id.message)).setTypeface(typeface);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
                    // Only this dialog has a negative button, so only here is a second button
                    // restyled.
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeface);
                } else if (resultCode == 8) { // Network error
                    UIHelper.promptMessage(null, getString(R.string.error_network), SplashActivity.this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Once the error is dismissed, the user lands on the login screen and
                            // this activity closes.
                            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                    });
                }
            }
            // Runs after every appId broadcast, whatever its code, including one with no extras.
            User.getInstance().resetCaregiverATuMesaMode(getApplicationContext());
        }
    };

    /**
     * Both failure callbacks give result 8, so a failed fetch shows the network error and then
     * the login screen.
     */
    private void getGeneralSettings(final Context context) {
        // The context is the one the authorization receiver was given, and it is passed on to each
        // handler.
        RestApiClientInt<List<ConfigurationParameter>> callback = new RestApiClientInt<List<ConfigurationParameter>>() {
            @Override
            public void response(List<ConfigurationParameter> param) {
                ActionGetGeneralSettingsHandler handler = new ActionGetGeneralSettingsHandler(context);
                handler.processGeneralSettingsReponse(param);
            }

            @Override
            public void failure(List<ConfigurationParameter> param) {
                new ActionGetGeneralSettingsHandler(context).onFailure(0, null, null);
            }

            @Override
            public void failure() {
                new ActionGetGeneralSettingsHandler(context).onFailure(0, null, null);
            }
        };
        new RestAPIClient(callback, context).getConfigurations(Constants.ANDROID_SCOPE);
    }

    /**
     * Handles the clientAuthorization broadcast. Code 5 continues to the settings fetch, and code
     * 7 falls back to login after a message. Any other code, or a missing bundle, does nothing.
     */
    private BroadcastReceiver receiverAuthorization = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                if (resultCode == 5) {
                    getGeneralSettings(context);
                } else if (resultCode == 7) { // Network error in client authorization
                    UIHelper.promptMessage(null, getString(R.string.error_network), SplashActivity.this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Same fallback as code 8 in the other receiver.
                            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the two calls must stay paired: unregistering
        // a receiver that is not registered throws IllegalArgumentException. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.appId"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiverAuthorization, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.clientAuthorization"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        unregisterReceiver(receiverAuthorization);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // Default importance; the user can still change it later in the system settings.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, name, importance);

            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
