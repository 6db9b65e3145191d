/*
 * Requests the activities list, the completed activities and the redeemed rewards on create, plus
 * the rewards catalogue unless a caregiver is in read-only mode. Each list is rendered when its
 * MMMIntentService broadcast arrives. The receiver reads the results from the shared User
 * singleton rather than from the broadcast extras. It is registered only between onResume and
 * onPause. A redeem page or a QR scan comes back through onActivityResult, which re-requests or
 * submits data, and the same receiver then refreshes the screen.
 */
package com.garnenix.membersapp.rewardsActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.Reward;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.RedeemedRewardsAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.userActivities.userProfileActivities.CaregiverGuideActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/**
 * The member's rewards: the points, the activities that earn them, the activities completed and
 * the rewards redeemed, each list filled when its broadcast arrives. The member's own view adds the
 * rewards catalogue, whose rewards open their redeem page, and, with feature 15080, the scan of an
 * activity's QR code.
 */
public class RewardsHomeActivity extends MMMActivityHeaderReadOnly {

    /**
     * Every action this screen listens for is PREFIX plus a short name. The receiver strips PREFIX
     * to switch on that name, so the switch cases and the filter built in onResume must stay in
     * step.
     */
    private static final String PREFIX = "com.garnenix.membersapp.common.MMMIntentService.";
    /**
     * Request code for the redeem page. The scanner uses its own request code, which
     * parseActivityResult checks for.
     */
    private static final int REDEEM = 1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra reads as 8, so only an explicit 28 continues. Any other value
            // shows the service's fail-reasons, or the generic network error when there are none,
            // and leaves the lists as they were.
            if (intent.getIntExtra("result", 8) != 28) {
                String reason = intent.getStringExtra("fail-reasons");
                UIHelper.promptMessage(null, reason != null ? reason : getString(R.string.error_network), RewardsHomeActivity.this, null);
                return;
            }
            // The points are redrawn on every successful reply, whichever list that reply belongs
            // to.
            showPoints();
            // Strips PREFIX to leave the short action name, so PREFIX + "getRewardsList" becomes
            // "getRewardsList"; an action with no case only redraws the points.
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
                case "getRewardsList":
                    showCatalog();
                    break;
                case "submitCompletedActivity":
                    // The message shows the points the reply reports (0 when that extra is absent)
                    // and the total now held in User. The completed activities are then fetched
                    // again so the new one appears in its list.
                    UIHelper.promptMessage(null, getString(R.string.rewards_scan_done, intent.getIntExtra("pointsEarned", 0),
                            String.valueOf(User.getInstance().getTotalRewardsPoints())), RewardsHomeActivity.this, null);
                    MMMIntentService.startActionGetCompletedActivities(getApplicationContext(), User.getInstance().getBeneficiaryProtectedIdForATuMesa());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_home);
        // Gives each of the four lists its empty view through UIHelper before any request is
        // started.
        for (int list : new int[]{R.id.rewards_activities, R.id.rewards_completed, R.id.rewards_redeemed, R.id.rewards_catalog}) {
            UIHelper.setEmptyView(this, (ListView) findViewById(list));
        }
        showPoints();

        // The same protected id is used for completed activities, redeemed rewards and, in
        // onActivityResult, for submitting a scanned code.
        String id = User.getInstance().getBeneficiaryProtectedIdForATuMesa();
        MMMIntentService.startActionGetActivitiesList(getApplicationContext());
        MMMIntentService.startActionGetCompletedActivities(getApplicationContext(), id);
        MMMIntentService.startActionGetRedeemedRewards(getApplicationContext(), id);
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Rewards.Main, null);

        // The catalogue's redeem page is the signed-in user's own; a caregiver viewing a member does not get it.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            // getRewardsList is not requested in this branch, so the catalogue stays empty as well
            // as hidden.
            findViewById(R.id.rewards_catalog_title).setVisibility(View.GONE);
            findViewById(R.id.rewards_catalog_section).setVisibility(View.GONE);
        } else {
            MMMIntentService.startActionGetRewardsList(getApplicationContext());
        }
        View scan = findViewById(R.id.rewards_scan_code);
        // Only the button's visibility depends on the feature; the click listener is set in either
        // case.
        scan.setVisibility(User.hasFeature(FeaturesConstants.ViewScanCodeActivity) ? View.VISIBLE : View.GONE);
        // Launches the ZXing scanner limited to QR codes; its result returns through
        // onActivityResult.
        scan.setOnClickListener(v -> new IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).initiateScan());
    }

    /** One row per reward with its points; a row opens the reward's redeem page (REDEEM_REWARD_URL and the reward's id). */
    private void showCatalog() {
        // Row positions follow the order of this list, and the click listener captures the list to
        // map a tapped position back to its reward.
        ArrayList<Reward> rewards = User.getInstance().getBeneficiary().getRewards();
        ArrayList<String> rows = new ArrayList<>();
        for (Reward reward : rewards) {
            // A reward named Mug worth 50 points shows as "Mug (50 " followed by the localized
            // points word and ")".
            rows.add(reward.getName() + " (" + reward.getPoints() + " " + getString(R.string.rewards_home_puntos) + ")");
        }
        ListView catalog = findViewById(R.id.rewards_catalog);
        catalog.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        catalog.setOnItemClickListener((parent, view, position, id) -> {
            ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Rewards.Catalog, null);
            // The reward id is appended directly to the configured base, with no separator added
            // here.
            String url = Helper.getRewardsRedeemUrlBase(getApplicationContext()) + rewards.get(position).getRewardId();
            startActivityForResult(new Intent(this, CaregiverGuideActivity.class).putExtra(CaregiverGuideActivity.EXTRA_URL, url), REDEEM);
        });
    }

    /** Back from a redeem page: the redeemed rewards and the points again. A scanned code is sent as a completed activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String id = User.getInstance().getBeneficiaryProtectedIdForATuMesa();
        // parseActivityResult returns null when the request code is not the scanner's, so a return
        // from the redeem page never reaches the scan branch.
        IntentResult scanned = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // The redeem page's result code and data are ignored: any return from it reloads the
        // redeemed rewards and the catalogue.
        if (requestCode == REDEEM) {
            MMMIntentService.startActionGetRedeemedRewards(getApplicationContext(), id);
            MMMIntentService.startActionGetRewardsList(getApplicationContext());
        } else if (scanned != null && scanned.getContents() != null) {
            MMMIntentService.startActionSubmitCompletedActivity(getApplicationContext(), id, scanned.getContents());
        }
    }

    private void showPoints() {
        ((TextView) findViewById(R.id.rewards_points)).setText(getString(R.string.rewards_points_total,
                String.valueOf(User.getInstance().getTotalRewardsPoints())));
    }

    /** One row per activity: its name and points, and the date it was completed when it has one. */
    private void showActivities(int listId, String key) {
        ArrayList<String> rows = new ArrayList<>();
        // The key selects the stored array by name; the receiver passes "activities" or
        // "completedActivities".
        JsonArray activities = User.getInstance().getBeneficiary().getServiceList(key);
        for (JsonElement e : activities) {
            JsonObject activity = e.getAsJsonObject();
            // Each entry is read for name and points, so {name: Walk, points: 10} becomes "Walk
            // (10 " followed by the points word and ")".
            String row = activity.get("name").getAsString() + " (" + activity.get("points").getAsInt() + " " + getString(R.string.rewards_home_puntos) + ")";
            // Only entries that carry a completedDate get a second line, which maskUtcTime
            // formats.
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
        // These five short names must match the receiver's switch cases; a name added in only one
        // place is either never delivered or falls through the switch.
        for (String action : new String[]{"getActivitiesList", "getCompletedActivities", "getRedeemedRewards", "getRewardsList", "submitCompletedActivity"}) {
            filter.addAction(PREFIX + action);
        }
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the receiver is
        // registered at most once at a time.
        unregisterReceiver(receiver);
    }
}
