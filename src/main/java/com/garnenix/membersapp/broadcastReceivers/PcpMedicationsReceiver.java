package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.userActivities.userHealthActivities.PcpMedicationsActivity;

/**
 * Ends the PCP medication list request ("getPcpMedications"): opens PcpMedicationsActivity, which reads the stored data.
 */
public class PcpMedicationsReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> PcpMedicationsReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, PcpMedicationsActivity.class);
    }
}
