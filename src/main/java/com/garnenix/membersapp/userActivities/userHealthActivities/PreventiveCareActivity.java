/*
 * Shows the preventive-care measures held as a JSON array on the current Beneficiary, and redraws
 * them when the service's getPreventiveCare broadcast arrives. onCreate renders whatever is stored
 * at once, then starts a request only if nothing is stored, using the viewed member's id in
 * read-only mode. The receiver is live only between onResume and onPause. Both the first render
 * and each broadcast go through showMeasures, the single place rows are built.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member's preventive-care measures, as stored by the last getPreventiveCare request (made
 * here when none is stored): each measure with "completed" or its due date.
 */
public class PreventiveCareActivity extends MMMActivityHeaderReadOnly {

    private final BroadcastReceiver preventiveCareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's result extra is not read. The list is redrawn from whatever the
            // Beneficiary now holds, which may still be null and leave the empty view.
            showMeasures();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preventive_care);

        // Drawn before the request so stored measures appear at once; with none stored, the empty
        // view shows until the broadcast.
        showMeasures();
        // Opened with nothing cached (e.g. from a message): the measures are asked for here, as HealthActivity does.
        if (User.getInstance().getBeneficiary().getPreventiveCareMeasures() == null) {
            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetPreventiveCare(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetPreventiveCare(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }
        }

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Health.PreventiveCareMeasure);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(preventiveCareReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getPreventiveCare"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(preventiveCareReceiver);
    }

    private void showMeasures() {
        List<Map<String, String>> rows = new ArrayList<>();
        JsonArray measures = User.getInstance().getBeneficiary().getPreventiveCareMeasures();
        if (measures != null) {
            for (JsonElement e : measures) {
                // Each array element must be a JSON object; Gson's getAsJsonObject throws
                // otherwise.
                JsonObject m = e.getAsJsonObject();
                // A measure counts as completed only when it has a "completed" field that is true.
                // A missing field or a false value shows the due text, so {"completed":false}
                // gives a due row. A missing dueDate passes "" to maskUtcTime.
                String state = m.has("completed") && m.get("completed").getAsBoolean()
                        ? getString(R.string.preventive_care_completed)
                        : getString(R.string.preventive_care_due, UIHelper.maskUtcTime(HealthRows.str(m, "dueDate")));
                // The title is the measure's "name", or an empty string when it has none.
                rows.add(HealthRows.row(HealthRows.str(m, "name"), state));
            }
        }
        ListView list = findViewById(R.id.list_preventive_care);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(HealthRows.adapter(this, rows));
    }
}
