package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.profile.RegisterManager;

/**
 * Ends "a member becomes a caregiver too" ("convertIntoCaregiver"): the wizard is cleared and
 * Home opens again, rebuilding its menu for the new role.
 */
public class ConvertIntoCaregiverReceiver extends ActionDoneReceiver {

    public <T extends Activity & SpinnerDialog> ConvertIntoCaregiverReceiver(T activity) {
        super(activity);
    }

    @Override
    void onSuccess(Intent result) {
        RegisterManager.cleanInstance();
        activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
