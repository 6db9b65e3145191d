/*
 * Shows SettingsFragment's preference screen inside MMMActivity and logs a settings view to
 * analytics on each creation.
 */
package com.garnenix.membersapp;

import android.os.Bundle;

import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;

/**
 * Hosts SettingsFragment (R.xml.preferences); opened from the profile.
 */
public class SettingsActivity extends MMMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Profile.Settings, null);
    }
}
