package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;

/**
 * Base of the receivers that end a screen's request by opening the next screen on result 28; the
 * spinner and the failure reason are handled as in ActionDoneReceiver.
 */
abstract class ScreenResultReceiver extends ActionDoneReceiver {

    <T extends Activity & SpinnerDialog> ScreenResultReceiver(T activity) {
        super(activity);
    }

    /** The screen to open on success. */
    abstract Intent next(Intent result);

    @Override
    void onSuccess(Intent result) {
        activity.startActivity(next(result));
    }
}
