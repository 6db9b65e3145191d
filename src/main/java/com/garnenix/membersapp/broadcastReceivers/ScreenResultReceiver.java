package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.helpers.UIHelper;

/**
 * Base of the receivers that end a screen's request: closes the screen's spinner, then on result
 * 28 opens the next screen, and on any other result shows the failure reason (or the network
 * error when the broadcast carries none).
 */
abstract class ScreenResultReceiver extends BroadcastReceiver {

    final Activity activity;
    private final SpinnerDialog spinner;

    <T extends Activity & SpinnerDialog> ScreenResultReceiver(T activity) {
        this.activity = activity;
        this.spinner = activity;
    }

    /** The screen to open on success. */
    abstract Intent next(Intent result);

    @Override
    public void onReceive(Context context, Intent intent) {
        spinner.OnProgressDismiss();
        if (intent.getIntExtra("result", 8) == 28) {
            activity.startActivity(next(intent));
        } else {
            String reason = intent.getStringExtra("fail-reasons");
            UIHelper.promptMessage(null, reason != null ? reason : activity.getString(R.string.error_network), activity, null);
        }
    }
}
