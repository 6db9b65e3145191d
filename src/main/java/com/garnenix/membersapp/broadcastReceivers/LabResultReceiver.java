package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.userActivities.userHealthActivities.LabResultActivity;

/**
 * Ends the lab result list request ("getLabResultList"): opens LabResultActivity, which reads the stored data.
 */
public class LabResultReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> LabResultReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, LabResultActivity.class);
    }
}
