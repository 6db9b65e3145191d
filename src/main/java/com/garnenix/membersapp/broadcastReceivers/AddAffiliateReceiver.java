package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.profile.RegisterManager;

/**
 * Ends "a caregiver adds a member" ("addAffiliate"): the wizard is cleared and closed, and the
 * caregiver's members are fetched again so the list shows the new one.
 */
public class AddAffiliateReceiver extends ActionDoneReceiver {

    public <T extends Activity & SpinnerDialog> AddAffiliateReceiver(T activity) {
        super(activity);
    }

    @Override
    void onSuccess(Intent result) {
        RegisterManager.cleanInstance();
        HomeActivity._reCallGetMyMemberView(activity.getApplicationContext());
        activity.finish();
    }
}
