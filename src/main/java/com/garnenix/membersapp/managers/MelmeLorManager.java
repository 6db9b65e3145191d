package com.garnenix.membersapp.managers;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.garnenix.membersapp.common.EnvironmentUtils;
import com.melmelor.bridge.ClientFunctions;
import com.melmelor.services.callbacks.CallbackClientReturn;

/**
 * The app's side of the SOS SDK (MMM Alerta): hands it the member's session and drives its
 * Bluetooth button ("beacon").
 */
public class MelmeLorManager {

    private static MelmeLorManager instance;

    public static synchronized MelmeLorManager sharedInstance() {
        if (instance == null) {
            instance = new MelmeLorManager();
        }
        return instance;
    }

    /**
     * The SDK talks to the selected environment's REST API as the signed-in member, whose user
     * name MMMActivity keeps in the default preferences under "username".
     */
    public void initSDK(Context context) {
        String username = PreferenceManager.getDefaultSharedPreferences(context).getString("username", null);
        ClientFunctions.init(context, EnvironmentUtils.Environment.getRestApiBaseUrl(), username);
    }

    public void startBeaconService(Context context) {
        ClientFunctions.startBluetoothService(context);
    }

    public void stopBeaconService(Context context) {
        ClientFunctions.stopBluetoothService(context);
    }

    public void showPairingPopup(Activity activity, Context context, CallbackClientReturn callback) {
        ClientFunctions.showPairingPopup(activity, context, callback);
    }
}
