/*
 * Stores one boolean per trigger id in the SDK's private preferences, keyed by the id as a string
 * and read back with true as the default. The bulk switch and each disable helper all funnel into
 * setActive, which saves with apply.
 */
package com.melmelor.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The automatic alarm triggers, each on (the default) or off, kept in the SDK's preferences. A
 * trigger that is off detects nothing. The ids are the methodId of a "methodActivated"
 * notification.
 */
public class ActivationMethodManager {
    public static final int HEADPHONES = 1;
    public static final int DECELERATION = 2;
    public static final int ABRUPT_BLOW = 3;
    public static final int REPEATED_BLOW = 4;
    public static final int BLUETOOTH_BUTTON = 5;
    public static final int TIMER = 6;
    public static final int HEART_RATE = 7;
    public static final int HELP_ME = 8;
    /**
     * TIMER and HELP_ME are left out, so activeAll never switches them, and no method of this
     * class writes them; isActive therefore reports true for them.
     */
    private static final int[] SWITCHABLE = {HEADPHONES, DECELERATION, ABRUPT_BLOW, REPEATED_BLOW, BLUETOOTH_BUTTON, HEART_RATE};
    private static final String PREFS = "melmelorActivationMethods";

    public static void activeAll(boolean enable, Context context) {
        for (int method : SWITCHABLE) {
            setActive(context, method, enable);
        }
    }

    public static void disableHeadphones(Context context) {
        setActive(context, HEADPHONES, false);
    }

    public static void disableAbruptBlow(Context context) {
        setActive(context, ABRUPT_BLOW, false);
    }

    public static void disableDeceleration(Context context) {
        setActive(context, DECELERATION, false);
    }

    public static void disableRepeatedBlow(Context context) {
        setActive(context, REPEATED_BLOW, false);
    }

    public static void disableBluetoothButton(Context context) {
        setActive(context, BLUETOOTH_BUTTON, false);
    }

    public static void disableHeartRate(Context context) {
        setActive(context, HEART_RATE, false);
    }

    public static boolean isActive(Context context, int method) {
        // A trigger never written reads as on, so on a fresh install isActive(context,
        // ABRUPT_BLOW) returns true.
        return prefs(context).getBoolean(String.valueOf(method), true);
    }

    private static void setActive(Context context, int method, boolean active) {
        // apply() saves in the background but updates the in-memory preferences at once, so an
        // isActive call made right after sees the new value.
        prefs(context).edit().putBoolean(String.valueOf(method), active).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
