package com.garnenix.membersapp.common.helpers;

import android.content.Context;
import android.content.res.Configuration;

import com.garnenix.membersapp.common.Helper;

import java.util.Locale;

/**
 * Applies the app language (Helper.getCurrentLocale: English or Spanish) to a context, from
 * attachBaseContext.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        Locale locale = Helper.getCurrentLocale(context);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
