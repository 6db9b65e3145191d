package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.userActivities.userHealthActivities.PreventiveCareActivity;

/**
 * Ends the preventive-care measures request ("getPreventiveCare"): opens PreventiveCareActivity, which reads the stored data.
 */
public class PreventiveCareReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> PreventiveCareReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, PreventiveCareActivity.class);
    }
}
