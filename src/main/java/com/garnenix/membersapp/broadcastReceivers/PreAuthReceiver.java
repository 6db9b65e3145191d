package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.servicesActivities.PreauthorizationActivity;

/**
 * Ends the pre-authorizations request ("getPreAuth"): opens PreauthorizationActivity, which reads the stored data.
 */
public class PreAuthReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> PreAuthReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, PreauthorizationActivity.class);
    }
}
