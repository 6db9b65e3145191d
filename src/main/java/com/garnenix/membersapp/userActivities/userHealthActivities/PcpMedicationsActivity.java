/*
 * Builds the medication list once in onCreate from the prescribed medications already stored on
 * the current Beneficiary, with no request of its own, and binds it through the shared HealthRows
 * layout.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.os.Bundle;
import android.widget.ListView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The medications dispensed to the member (getPcpMedications): drug and strength, quantity and
 * dosage form, and the dispense date.
 */
public class PcpMedicationsActivity extends MMMActivityHeaderReadOnly {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcp_medications);

        List<Map<String, String>> rows = new ArrayList<>();
        ArrayList<Beneficiary.Drugs> drugs = User.getInstance().getBeneficiary().getPrescriptedMedications();
        // A null list leaves rows empty, so the list shows its empty view rather than failing.
        if (drugs != null) {
            for (Beneficiary.Drugs drug : drugs) {
                // The title joins name and strength with one space, e.g. "X" and "10 mg" give "X
                // 10 mg". The detail formats quantity, dosage form and dispense date through the
                // medication_detail string.
                rows.add(HealthRows.row(drug.getDrugName() + " " + drug.getDrugStrength(),
                        getString(R.string.medication_detail, drug.getDrugQuantity(), drug.getDrugType(), drug.getDispenseDate())));
            }
        }
        ListView list = findViewById(R.id.list_medications);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(HealthRows.adapter(this, rows));

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Health.MedicationsList);
    }
}
