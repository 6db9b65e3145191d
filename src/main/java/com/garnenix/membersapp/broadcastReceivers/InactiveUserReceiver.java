package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixderen.pinlocklib.PinLockActivity;
import com.garnenix.membersapp.LoginActivity;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;

/**
 * Registered by every MMMActivity on the clientAuthorization action while it is resumed. Result 7
 * (the user token could not be refreshed: the session expired) ends the session and returns to
 * the login screen; result 5 (a client token was obtained) is not for it.
 */
public class InactiveUserReceiver extends BroadcastReceiver {

    private final Activity activity;

    public InactiveUserReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("result", 0) == 7) {
            Helper.cleanUserToken(activity.getApplicationContext());
            User.clearInstance();
            PinLockActivity.logout(activity.getApplicationContext());

            Intent login = new Intent(activity, LoginActivity.class);
            activity.startActivity(login);
            activity.finish();
        }
    }
}
