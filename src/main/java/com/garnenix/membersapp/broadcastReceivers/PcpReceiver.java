package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.userActivities.userProfileActivities.PcpActivity;

/**
 * Ends the PCP request ("getPCP"): a member without a PCP gets the "no PCP" message, otherwise
 * PcpActivity opens with the PCP the handler stored on User.
 */
public class PcpReceiver extends ActionDoneReceiver {

    public <T extends Activity & SpinnerDialog> PcpReceiver(T activity) {
        super(activity);
    }

    @Override
    void onSuccess(Intent result) {
        if (Helper.getPcpEmpty()) {
            UIHelper.promptMessage(null, activity.getString(R.string.pcp_no_associated), activity, null);
        } else {
            activity.startActivity(new Intent(activity, PcpActivity.class));
        }
    }
}
