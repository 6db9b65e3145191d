package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyMembersActivity;

/**
 * Ends the caregiver's members request ("getMyMembers"): opens MyMembersActivity, which lists
 * User.getMembers(). The activity may be null (HomeActivity._reCallGetMyMemberView); the list then
 * opens from the receiving context in a new task and a failure shows as a toast.
 */
public class MyMembersReceiver extends BroadcastReceiver {

    private final Activity activity;
    private final SpinnerDialog spinner;

    public <T extends Activity & SpinnerDialog> MyMembersReceiver(T activity) {
        this.activity = activity;
        this.spinner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (spinner != null) {
            spinner.OnProgressDismiss();
        }
        Context from = activity != null ? activity : context;
        String reason = intent.getStringExtra("fail-reasons");
        if (reason == null) {
            reason = from.getString(R.string.error_network);
        }
        if (intent.getIntExtra("result", 8) == 28) {
            Intent list = new Intent(from, MyMembersActivity.class);
            if (activity == null) {
                list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(list);
        } else if (activity != null) {
            UIHelper.promptMessage(null, reason, activity, null);
        } else {
            Toast.makeText(from, reason, Toast.LENGTH_LONG).show();
        }
    }
}
