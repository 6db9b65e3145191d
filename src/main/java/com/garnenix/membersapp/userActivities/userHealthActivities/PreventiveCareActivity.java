package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.os.Bundle;
import android.widget.ListView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member's preventive-care measures, as stored by the last getPreventiveCare request: each
 * measure with "completed" or its due date.
 */
public class PreventiveCareActivity extends MMMActivityHeaderReadOnly {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preventive_care);

        List<Map<String, String>> rows = new ArrayList<>();
        JsonArray measures = User.getInstance().getBeneficiary().getPreventiveCareMeasures();
        if (measures != null) {
            for (JsonElement e : measures) {
                JsonObject m = e.getAsJsonObject();
                String state = m.has("completed") && m.get("completed").getAsBoolean()
                        ? getString(R.string.preventive_care_completed)
                        : getString(R.string.preventive_care_due, UIHelper.maskUtcTime(HealthRows.str(m, "dueDate")));
                rows.add(HealthRows.row(HealthRows.str(m, "name"), state));
            }
        }
        ListView list = (ListView) findViewById(R.id.list_preventive_care);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(HealthRows.adapter(this, rows));

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Health.PreventiveCareMeasure);
    }
}
