/*
 * Builds the app's settings screen from R.xml.preferences and keeps its switches in step with a
 * private SharedPreferences file named "settings". At creation it shows or hides the alert
 * category, forces the push switch off when the system blocks notifications, and asks the server
 * for the user's settings. That reply fills userSettingsGlobal, which the language listener later
 * edits and posts back whole. Most change listeners write the new value through the shared editor,
 * set the switch by hand and return false, so the preference framework does not store the value
 * itself. Fall detection is started or stopped on each toggle, and again from the saved flag every
 * time the screen is created.
 */
package com.garnenix.membersapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.melmelor.bridge.ClientFunctions;
import com.melmelor.services.callbacks.CallbackDrop;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.interfaces.UserSettingsInterface;
import com.garnenix.membersapp.model.UserSettingsModels.UserSettings;
import com.garnenix.membersapp.model.ValidationResponseModel;
import com.garnenix.membersapp.network.RetrofitClientInstance;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Opened in onCreatePreferences. Every listener writes through the one editor kept in
     * editorPreferences and calls apply() right after, so each write is saved asynchronously.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editorPreferences;

    /**
     * Server copy of the user's settings. It starts empty and is replaced by the GET reply. The
     * language listener edits its items in place and posts the whole list, so a change made before
     * that reply arrives posts an empty list.
     */
    ArrayList<UserSettings> userSettingsGlobal = new ArrayList<>();

    /**
     * Taken from the App instance in onCreatePreferences and used at the end to log whether fall
     * detection was on when the screen opened.
     */
    public FirebaseAnalytics firebaseTracker;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Inflates the preference tree first. Every findPreference call below returns null for a
        // key the XML does not define.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        firebaseTracker = ((App) getActivity().getApplication()).getDefaultTracker();

        // The listeners store their values in this file under their own keys. Fall detection uses
        // "enableFallDetection", not the switch's key "pref_key_fall_detection".
        sharedPreferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        editorPreferences = sharedPreferences.edit();


        final SwitchPreference prefSecurityQuestion = findPreference("AskSecurityQuestion");
        final Preference prefFontSize = findPreference("preftFontSize");
        final Preference prefChangePin = findPreference("prefChangePin");
        final ListPreference languageConfig = findPreference("mmm-language-notif");
        final SwitchPreference prefEmailNotification = findPreference("pref_key_email_notifications");
        final SwitchPreference prefPushNotification = findPreference("pref_key_push_notifications");
        final Preference prefPairIBeacon = findPreference("prefPairIBeacon");
        final SwitchPreference prefFallDetection = findPreference("pref_key_fall_detection");
        final PreferenceCategory mmmAlertaCategory = findPreference("mmm_alerta_key");

        // The alert category is shown only when both Helper checks pass; either check being false
        // hides it.
        if (Helper.getIsMember(getContext()) && Helper.getSosEnabled(getContext())) {
            mmmAlertaCategory.setVisible(true);
        } else {
            mmmAlertaCategory.setVisible(false);
        }

        // This can only turn the push switch off. If the system has blocked this app's
        // notifications, the stored flag and the switch are cleared; if notifications are allowed,
        // the saved value is left as it is.
        boolean pushNotificationStatus = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        if (!pushNotificationStatus)
        {
            editorPreferences.putBoolean("pref_key_push_notifications", false);
            editorPreferences.apply();
            prefPushNotification.setChecked(false);
        }


        // The GET runs asynchronously through enqueue. Until its callback runs, userSettingsGlobal
        // stays empty and the language list keeps whatever the XML and the stored preferences give
        // it.
        UserSettingsInterface userSettingInterface = RetrofitClientInstance.getRetrofitUserInstance(getContext()).create(UserSettingsInterface.class);
        Call<ArrayList<UserSettings>> userSettingsCall = userSettingInterface.getUserSettings();


        userSettingsCall.enqueue(new Callback<ArrayList<UserSettings>>() {

            @Override
            public void onResponse(Call<ArrayList<UserSettings>> call, Response<ArrayList<UserSettings>> response) {
                // A missing body returns early and leaves userSettingsGlobal unchanged. Retrofit
                // gives a null body for non-2xx replies.
                final ArrayList<UserSettings> userSetting = response.body();
                if (userSetting == null) {
                    return;
                }
                userSettingsGlobal = userSetting;

                // Only the item whose configuration code is the notification-language code touches
                // the list; all others are skipped. For example, the value "en-US" gives the
                // English summary, while "es-US" or any other value gives the Spanish one.
                for (UserSettings userSettingItem : userSetting) {
                    if (userSettingItem.getSystemConfiguration().ConfigurationCode.equals(Constants.SystemConfigurations.USER_NOTIFICATION_LANGUAGE)) {
                        if (userSettingItem.getValue().equals("en-US"))
                            languageConfig.setSummary(R.string.language_en_long);
                        else
                            languageConfig.setSummary(R.string.language_es_long);

                        // The list's entry values are "en"/"es": the server's "en-US" is shown as "en".
                        languageConfig.setValue(userSettingItem.getValue().substring(0, 2));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<UserSettings>> call, Throwable t) {
                // Once the screen is closed there is no context for the message.
                if (isAdded())
                    Toast.makeText(getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });


        // Each listener below is attached only when its preference exists in the XML.
        if (prefSecurityQuestion != null) {
            prefSecurityQuestion.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changeValue) {

                    Boolean isActive = (Boolean) changeValue;

                    // Stores the switch under the same key in the "settings" file. Returning false
                    // stops the framework from storing the value again, so setChecked is what
                    // moves the switch.
                    editorPreferences.putBoolean("AskSecurityQuestion", isActive);
                    prefSecurityQuestion.setChecked(isActive);
                    editorPreferences.apply();

                    return false;
                }
            });
        }

        if (prefPushNotification != null) {
            prefPushNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changeValue) {

                    Boolean isActive = (Boolean) changeValue;

                    // Turning push on while the system blocks notifications cannot take effect
                    // from inside the app. The dialog offers the system page instead, and the
                    // method returns false, leaving the switch off. Turning the switch off, or on
                    // while notifications are allowed, falls through.
                    if (isActive && !NotificationManagerCompat.from(getContext()).areNotificationsEnabled())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.preferences_disabled)
                                .setNegativeButton(getString(R.string.language_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton(getString(R.string.language_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Opens this app's system details page, where
                                        // notifications can be allowed. The switch stays off until
                                        // the user flips it again after returning.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                        startActivity(intent);
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        return false;
                    }

                    // Unlike the other switches, this path returns true, so the framework also
                    // records the new value.
                    editorPreferences.putBoolean("pref_key_push_notifications", isActive);
                    prefPushNotification.setChecked(isActive);
                    editorPreferences.apply();

                    return true;
                }
            });
        }

        if (prefEmailNotification != null) {
            prefEmailNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changeValue) {

                    Boolean isActive = (Boolean) changeValue;

                    // Email notifications are stored locally only; nothing here sends the choice
                    // to the server.
                    editorPreferences.putBoolean("pref_key_email_notifications", isActive);
                    prefEmailNotification.setChecked(isActive);
                    editorPreferences.apply();

                    return false;
                }
            });
        }

        if (prefChangePin != null) {
            prefChangePin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs after the activity is started.
                    Intent myIntent = new Intent(getContext(), ChangePinActivity.class);
                    startActivity(myIntent);
                    return false;
                }
            });
        }

        if (prefFontSize != null) {
            prefFontSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Sends the user to the system display settings; the app stores no font size
                    // of its own.
                    startActivity(new Intent((Settings.ACTION_DISPLAY_SETTINGS)));

                    return false;
                }
            });
        }

        // Unlike the other preferences this one is not null-checked, so the XML must define
        // "mmm-language-notif".
        languageConfig.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Maps the picked entry to a server value: "en" becomes "en-US", and any other
                    // value, such as "es", becomes "es-US". The summary and the local
                    // "mmm-language-notif" key change only when the matching item is in
                    // userSettingsGlobal.
                    for (UserSettings userSettingItem : userSettingsGlobal) {

                        if (userSettingItem.getSystemConfiguration().ConfigurationCode.equals(Constants.SystemConfigurations.USER_NOTIFICATION_LANGUAGE)) {
                            String summary;
                            if (newValue.equals("en"))
                            {
                                userSettingItem.setValue("en-US");
                                summary = getResources().getString(R.string.language_en_long);
                            }
                            else
                            {
                                userSettingItem.setValue("es-US");
                                summary = getResources().getString(R.string.language_es_long);
                            }

                            languageConfig.setSummary(summary);
                            editorPreferences.putString("mmm-language-notif", String.valueOf(newValue));
                            editorPreferences.apply();
                        }
                    }

                    // Posts the whole list, not just the language item, after the loop has edited
                    // it. The reply is handled asynchronously.
                    UserSettingsInterface settingsPostInterface = RetrofitClientInstance.getRetrofitUserInstance(getContext()).create(UserSettingsInterface.class);
                    Call<ValidationResponseModel> userSettingPostCall = settingsPostInterface.setUserSettings(userSettingsGlobal);

                    userSettingPostCall.enqueue(new Callback<ValidationResponseModel>() {
                        @Override
                        public void onResponse(Call<ValidationResponseModel> call, Response<ValidationResponseModel> response) {

                            // Non-2xx responses show no message. Only transport failures reach
                            // onFailure. Once the screen is closed, no message is shown.
                            if (response.isSuccessful() && isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.notification_language_successful_change), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ValidationResponseModel> call, Throwable t) {
                            if (isAdded())
                                Toast.makeText(getContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                        }
                    });

                // Returning false means the framework does not store newValue. The summary, the
                // "settings" key and the server copy carry the change instead.
                return false;
            }

        });

        if (prefPairIBeacon != null) {
            prefPairIBeacon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent myIntent = new Intent(getContext(), AlertaBeaconActivity.class);
                    startActivity(myIntent);
                    return false;
                }
            });
        }

        if (prefFallDetection != null) {
            prefFallDetection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changeValue) {

                    Boolean isActive = (Boolean) changeValue;

                    // Starting needs the activity as well as the context. The completion callback
                    // is empty, so nothing waits for start-up to finish.
                    if (isActive)
                        ClientFunctions.startFallDetection(getActivity(), getContext(), new CallbackDrop() {
                            @Override
                            public void callbackReturn() {
                            }
                        });
                    else
                        ClientFunctions.stopFallDetection(getContext());

                    // Saved under "enableFallDetection", the key read back below when the screen
                    // is next created.
                    editorPreferences.putBoolean("enableFallDetection", isActive);
                    prefFallDetection.setChecked(isActive);
                    editorPreferences.apply();

                    return false;
                }
            });
        }

        // Re-applies the saved flag on every creation of the screen, not only after a toggle. A
        // true flag starts detection again and checks the switch; false stops it. Either way one
        // analytics event records the state, and the default false stops detection on a first
        // visit.
        boolean enableFallDetection = sharedPreferences.getBoolean("enableFallDetection", false);
        if(enableFallDetection) {
            ClientFunctions.startFallDetection(getActivity(), getContext(), new CallbackDrop() {
                @Override
                public void callbackReturn() {
                }
            });
            prefFallDetection.setChecked(true);

            firebaseTracker.logEvent("mmm_alerta_enable_fall_detection", null);
        } else
        {
            ClientFunctions.stopFallDetection(getContext());
            prefFallDetection.setChecked(false);

            firebaseTracker.logEvent("mmm_alerta_disable_fall_detection", null);
        }
    }
}
