package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.userActivities.userHealthActivities.LabResultDetailActivity;

/**
 * Ends the lab sample's tests request ("getLabResultDetail"): opens LabResultDetailActivity, which reads the stored data.
 */
public class LabResultDetailReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> LabResultDetailReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, LabResultDetailActivity.class);
    }
}
