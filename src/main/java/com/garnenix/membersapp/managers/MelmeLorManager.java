package com.garnenix.membersapp.managers;

import android.app.Activity;
import android.content.Context;

import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.User;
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
     * The SDK talks to the selected environment's REST API as the signed-in member (the user name
     * of the loaded basic profile).
     */
    public void initSDK(Context context) {
        ClientFunctions.init(context, EnvironmentUtils.Environment.getRestApiBaseUrl(), User.getInstance().getUsername());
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
