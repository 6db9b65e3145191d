package com.melmelor.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.melmelor.database.DatabaseHelper;
import com.melmelor.services.ApiClient;

/**
 * Base Application of an app that embeds the SOS SDK: gives the SDK its context and shared
 * database.
 */
public class MelmeLorApplication extends Application {
    private static final String TAG = "MelmeLorApplication";
    private static final String PREFS_CONTRACTS = "melmelorContracts";
    private static MelmeLorApplication instance;
    private DatabaseHelper databaseHelper;

    public MelmeLorApplication() {
        // Set as soon as the application object exists, so getAppContext never returns null.
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    public synchronized DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        return databaseHelper;
    }

    /**
     * Downloads the member's SOS contracts again and keeps them as the server sent them.
     */
    public void downloadContracts() {
        ApiClient.get(this, "sos/contracts", (body, error) -> {
            if (error != null) {
                Log.e(TAG, "contracts: " + error);
            } else {
                getSharedPreferences(PREFS_CONTRACTS, MODE_PRIVATE).edit().putString("contracts", body.toString()).apply();
            }
        });
    }
}
