/*
 * Stores one flag, "settingsEnableActivationMethod", in the default shared preferences and
 * switches activation methods through ActivationMethodManager to match it.
 * desactiveActivationMethods sets the flag and turns every method off. activeActivationMethods
 * reads and clears it, and isActiveActivationMethodsOption reports it.
 */
package com.melmelor.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsManager {

    /**
     * Returns true from a desactiveActivationMethods call until the next activeActivationMethods
     * call. It returns false if neither has run, since that is the default.
     */
    public static boolean isActiveActivationMethodsOption(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("settingsEnableActivationMethod", false);
    }

    /**
     * With enableAll every method is turned on. Otherwise, if desactiveActivationMethods ran
     * before, six methods are disabled one by one. The flag is cleared in every case.
     */
    public static void activeActivationMethods(Context context, boolean enableAll) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (enableAll) {
            ActivationMethodManager.activeAll(true, context);
        } else if (sharedPreferences.getBoolean("settingsEnableActivationMethod", false)) {
            ActivationMethodManager.disableHeadphones(context);
            ActivationMethodManager.disableAbruptBlow(context);
            ActivationMethodManager.disableDeceleration(context);
            ActivationMethodManager.disableRepeatedBlow(context);
            ActivationMethodManager.disableBluetoothButton(context);
            ActivationMethodManager.disableHeartRate(context);
        }
        // commit writes synchronously, so isActiveActivationMethodsOption reads false as soon as
        // this method returns.
        sharedPreferences.edit().putBoolean("settingsEnableActivationMethod", false).commit();
    }

    public static void desactiveActivationMethods(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is saved before the methods are switched off, and a later
        // activeActivationMethods(false) relies on it to undo them.
        sharedPreferences.edit().putBoolean("settingsEnableActivationMethod", true).commit();
        ActivationMethodManager.activeAll(false, context);
    }
}
