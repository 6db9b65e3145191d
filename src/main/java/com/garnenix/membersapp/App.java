package com.garnenix.membersapp;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melmelor.base.MelmeLorApplication;

/**
 * The application: keeps its context for code that has none and hands out the analytics tracker.
 */
public class App extends MelmeLorApplication {

    private static App instance;

    private FirebaseAnalytics tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public synchronized FirebaseAnalytics getDefaultTracker() {
        if (tracker == null) {
            tracker = FirebaseAnalytics.getInstance(this);
        }
        return tracker;
    }
}
