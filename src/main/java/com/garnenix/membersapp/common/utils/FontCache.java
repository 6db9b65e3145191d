/*
 * Process-wide cache of Typeface objects loaded from the app's assets and keyed by asset path.
 * Each path is loaded at most once while loads keep succeeding. The three named helpers are
 * shortcuts for fixed paths.
 */
package com.garnenix.membersapp.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    /**
     * Static, so the cache outlives any single Context. Hashtable synchronizes each get and put
     * call separately.
     */
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                // A failed load returns null without caching anything, so the next call for the
                // same path tries again.
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

    public static Typeface getMonserratRegular(Context context) {
        return get("fonts/Montserrat-Regular.ttf", context);
    }

    public static Typeface getMonserratBold(Context context) {
        return get("fonts/Montserrat-Bold.ttf", context);
    }

    public static Typeface getMonserratLight(Context context) {
        return get("fonts/Montserrat-Light.ttf", context);
    }
}
