package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.servicesActivities.EOBDocumentActivity;

/**
 * Ends the EOB document request ("getEOBDoc"): opens EOBDocumentActivity, which reads the stored data.
 */
public class EOBDocumentReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> EOBDocumentReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, EOBDocumentActivity.class);
    }
}
