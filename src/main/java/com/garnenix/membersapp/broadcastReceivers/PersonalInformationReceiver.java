package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.helpers.UIHelper;

/**
 * Ends the personal information request ("getPersonalInformation"), whose handler stores the
 * member's phones and addresses on User: closes the screen's spinner; on a result other than 28
 * shows the failure reason (or the network error when the broadcast carries none).
 */
public class PersonalInformationReceiver extends BroadcastReceiver {

    private final Activity activity;
    private final SpinnerDialog spinner;

    public <T extends Activity & SpinnerDialog> PersonalInformationReceiver(T activity) {
        this.activity = activity;
        this.spinner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        spinner.OnProgressDismiss();
        if (intent.getIntExtra("result", 8) != 28) {
            String reason = intent.getStringExtra("fail-reasons");
            UIHelper.promptMessage(null, reason != null ? reason : activity.getString(R.string.error_network), activity, null);
        }
    }
}
