/*
 * Requests the clinical information in onCreate and builds both lists only when the service's
 * broadcast reports success. The request uses the viewed member's profile id in read-only
 * caregiver mode and the user's protected id otherwise. The receiver, active between onResume and
 * onPause, always dismisses the progress dialog first. On failure it prompts the reason and leaves
 * both lists unset; on success it reads conditions and drugs back from the Beneficiary that the
 * service filled.
 */
package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.HealthConditionAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthRows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member's clinical information (getClinicalInformation): chronic conditions through
 * HealthConditionAdapter and the drugs on file. Fetched each time the screen opens.
 */
public class ClinicalInfoActivity extends MMMActivityHeaderReadOnly {

    /**
     * Shown in onCreate on every open, since every open fetches again.
     */
    private ProgressDialog progress;

    private final BroadcastReceiver clinicalInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress.dismiss();
            // 28 is the only success value tested here. Any other value, including the default 8
            // when no result extra is present, shows the failure prompt and returns before the
            // lists are touched.
            if (intent.getIntExtra("result", 8) != 28) {
                String reason = intent.getStringExtra("fail-reasons");
                UIHelper.promptMessage(null, reason != null ? reason : getString(R.string.error_network), ClinicalInfoActivity.this, null);
                return;
            }
            Beneficiary beneficiary = User.getInstance().getBeneficiary();
            ((ListView) findViewById(R.id.list_conditions)).setAdapter(new HealthConditionAdapter(ClinicalInfoActivity.this, beneficiary.getHealthConditions()));
            List<Map<String, String>> rows = new ArrayList<>();
            // The title is name plus strength. The detail shows quantity and dosage form through
            // clinical_info_drug_detail, without the dispense date the medications screen shows.
            for (Beneficiary.Drugs drug : beneficiary.getDrugs()) {
                rows.add(HealthRows.row(drug.getDrugName() + " " + drug.getDrugStrength(),
                        getString(R.string.clinical_info_drug_detail, drug.getDrugQuantity(), drug.getDrugType())));
            }
            ((ListView) findViewById(R.id.list_drugs)).setAdapter(HealthRows.adapter(ClinicalInfoActivity.this, rows));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinical_info);

        progress = ProgressDialog.show(this, "", getString(R.string.checking_data), true);
        // The same id choice as the other read-only health screens, so a caregiver sees the viewed
        // member's data.
        MMMIntentService.startActionGetClinicalInformation(getApplicationContext(), CaregiverManager.getInstance().isInReadOnlyMode()
                ? CaregiverManager.getInstance().getMemberProfileId() : User.getInstance().getBeneficiaryProtectedId());

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Profile.ClinicalInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(clinicalInfoReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getClinicalInformation"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(clinicalInfoReceiver);
    }
}
