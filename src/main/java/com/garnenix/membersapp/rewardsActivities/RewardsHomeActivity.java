package com.garnenix.membersapp.rewardsActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.RedeemedRewardsAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The member's rewards: the points, the activities that earn them, the activities completed and
 * the rewards redeemed, each list filled when its broadcast arrives.
 */
public class RewardsHomeActivity extends MMMActivityHeaderReadOnly {

    private static final String PREFIX = "com.garnenix.membersapp.common.MMMIntentService.";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("result", 8) != 28) {
                String reason = intent.getStringExtra("fail-reasons");
                UIHelper.promptMessage(null, reason != null ? reason : getString(R.string.error_network), RewardsHomeActivity.this, null);
                return;
            }
            showPoints();
            switch (intent.getAction().substring(PREFIX.length())) {
                case "getActivitiesList":
                    showActivities(R.id.rewards_activities, "activities");
                    break;
                case "getCompletedActivities":
                    showActivities(R.id.rewards_completed, "completedActivities");
                    break;
                case "getRedeemedRewards":
                    ((ListView) findViewById(R.id.rewards_redeemed)).setAdapter(
                            new RedeemedRewardsAdapter(RewardsHomeActivity.this, User.getInstance().getBeneficiary().getRedeemedRewards()));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_home);
        for (int list : new int[]{R.id.rewards_activities, R.id.rewards_completed, R.id.rewards_redeemed}) {
            UIHelper.setEmptyView(this, (ListView) findViewById(list));
        }
        showPoints();

        String id = User.getInstance().getBeneficiaryProtectedIdForATuMesa();
        MMMIntentService.startActionGetActivitiesList(getApplicationContext());
        MMMIntentService.startActionGetCompletedActivities(getApplicationContext(), id);
        MMMIntentService.startActionGetRedeemedRewards(getApplicationContext(), id);
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Rewards.Main, null);
    }

    private void showPoints() {
        ((TextView) findViewById(R.id.rewards_points)).setText(getString(R.string.rewards_points_total,
                String.valueOf(User.getInstance().getTotalRewardsPoints())));
    }

    /** One row per activity: its name and points, and the date it was completed when it has one. */
    private void showActivities(int listId, String key) {
        ArrayList<String> rows = new ArrayList<>();
        JsonArray activities = User.getInstance().getBeneficiary().getServiceList(key);
        for (JsonElement e : activities) {
            JsonObject activity = e.getAsJsonObject();
            String row = activity.get("name").getAsString() + " (" + activity.get("points").getAsInt() + " " + getString(R.string.rewards_home_puntos) + ")";
            if (activity.has("completedDate")) {
                row += "\n" + UIHelper.maskUtcTime(activity.get("completedDate").getAsString());
            }
            rows.add(row);
        }
        ((ListView) findViewById(listId)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"getActivitiesList", "getCompletedActivities", "getRedeemedRewards"}) {
            filter.addAction(PREFIX + action);
        }
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
