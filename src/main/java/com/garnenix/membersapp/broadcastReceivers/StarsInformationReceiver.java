/*
 * Supplies the screen intent for a successful stars broadcast. Closing the spinner, checking for
 * result 28 and showing the failure message all come from the base classes, which call next and
 * start the intent it returns.
 */
package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyStarsActivity;

/**
 * Ends the stars request ("getStarsInformation"): opens MyStarsActivity, which reads
 * User.getStarsInfo().
 */
public class StarsInformationReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> StarsInformationReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, MyStarsActivity.class);
    }
}
