/*
 * Lists the stored encounters of the requested type from the User singleton, with one row per
 * encounter. The provider name is the title, and the detail is the date followed by the diagnoses.
 * Tapping a row opens EncounterDetailActivity with that encounter as a Serializable extra, so the
 * detail screen needs no fetch. An analytics event chosen by the type is logged.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.BeneficiaryEncounter;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Diagnosis;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stored encounters of one type (int extra "EncounterType": PCP, Specialist or CAMP): provider,
 * date and diagnoses. A row opens EncounterDetailActivity with that encounter.
 */
public class EncountersActivity extends MMMActivityHeaderReadOnly {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encounters);

        // A missing extra defaults to PCP.
        int encounterType = getIntent().getIntExtra("EncounterType", Constants.EncounterType.PCP);
        final ArrayList<BeneficiaryEncounter> encounters = User.getInstance().getBeneficiary().getEncounters(encounterType);
        List<Map<String, String>> rows = new ArrayList<>();
        // A null list leaves rows empty, so the empty view shows.
        if (encounters != null) {
            for (BeneficiaryEncounter encounter : encounters) {
                // The detail starts with the masked date, and each diagnosis then goes on its own
                // line, so two diagnoses give three lines.
                StringBuilder detail = new StringBuilder(UIHelper.maskUtcTime(encounter.getEncounterDate()));
                if (encounter.getDiagnoses() != null) {
                    for (Diagnosis diagnosis : encounter.getDiagnoses()) {
                        detail.append('\n').append(diagnosis.getDescription());
                    }
                }
                // A missing PCP gives an empty title.
                rows.add(HealthRows.row(encounter.getPcp() != null ? encounter.getPcp().getName() : "", detail.toString()));
            }
        }
        ListView list = findViewById(R.id.list_encounters);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(HealthRows.adapter(this, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match the encounters list, so the position indexes it directly.
                startActivity(new Intent(getApplicationContext(), EncounterDetailActivity.class)
                        .putExtra("BeneficiaryEncounter", encounters.get(position)));
            }
        });

        // CAMP and Specialist have their own events; any other type, including the default, logs
        // the PCP event.
        addFirebaseAnalitycsEvent(encounterType == Constants.EncounterType.CAMP ? Constants.GoogleAnalytics.Health.EncountersCAMP
                : encounterType == Constants.EncounterType.Specialist ? Constants.GoogleAnalytics.Health.EncountersWithSpecialists
                : Constants.GoogleAnalytics.Health.EncountersWithPcp);
    }
}
