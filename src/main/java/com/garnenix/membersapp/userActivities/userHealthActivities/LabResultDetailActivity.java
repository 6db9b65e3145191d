/*
 * Lists the lab tests stored on the current Beneficiary as two-line rows, and first asks
 * MMMIntentService for the sample when the intent names one. With a "sampleID" extra, onCreate
 * shows a blocking progress dialog and starts the request. The broadcast receiver, registered only
 * between onResume and onPause, dismisses the dialog and then either rebuilds the list from the
 * Beneficiary or prompts the failure reason. Without the extra, showTests runs straight from
 * onCreate. The request uses the viewed member's profile id in caregiver read-only mode and the
 * user's own protected id otherwise.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.LaboratoryTest;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.TestHistory;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.managers.CaregiverManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tests of one lab sample: last result with units, the reference range and the latest
 * history. Opened after LabResultActivity fetched the sample (the stored tests are shown), or from
 * a notification or message with String extra "sampleID": that sample is fetched first.
 */
public class LabResultDetailActivity extends MMMActivityHeaderReadOnly {

    /**
     * Created only on the fetch path in onCreate; the receiver dismisses it when the service
     * answers.
     */
    private ProgressDialog progress;

    private final BroadcastReceiver labResultDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress.dismiss();
            // A result extra of 28 takes the success path; a broadcast with no result extra
            // defaults to 8 and so goes to the failure prompt.
            if (intent.getIntExtra("result", 8) == 28) {
                showTests();
            } else {
                String reason = intent.getStringExtra("fail-reasons");
                // Falls back to the generic network error text when the service sent no reason.
                UIHelper.promptMessage(null, reason != null ? reason : getString(R.string.error_network), LabResultDetailActivity.this, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_result_detail);
        ((ListView) findViewById(R.id.list_lab_tests)).setEmptyView(findViewById(android.R.id.empty));

        String sampleId = getIntent().getStringExtra("sampleID");
        // Chooses between fetching the named sample and showing what LabResultActivity already
        // stored.
        if (sampleId != null) {
            progress = ProgressDialog.show(this, "", getString(R.string.checking_data), true);
            MMMIntentService.startActionGetLabResultDetail(getApplicationContext(), CaregiverManager.getInstance().isInReadOnlyMode()
                    ? CaregiverManager.getInstance().getMemberProfileId() : User.getInstance().getBeneficiaryProtectedId(), sampleId);
        } else {
            showTests();
        }

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Health.LabResultDetail);
    }

    /**
     * Builds one row per stored test, with the test name as the title. The detail is the formatted
     * last result, units, range and masked date, followed by one line per entry of the latest
     * history. For example, a test with two history entries gets a three-line detail.
     */
    private void showTests() {
        List<Map<String, String>> rows = new ArrayList<>();
        ArrayList<LaboratoryTest> tests = User.getInstance().getBeneficiary().getLaboratoryTests();
        // A null test list leaves rows empty, so the list shows the empty view set in onCreate.
        if (tests != null) {
            for (LaboratoryTest test : tests) {
                StringBuilder detail = new StringBuilder(getString(R.string.lab_test_result, test.getLastResult(), test.getUnits(), test.getRange(), UIHelper.maskUtcTime(test.getResultDate())));
                if (test.getTestHistoryLast() != null) {
                    for (TestHistory history : test.getTestHistoryLast()) {
                        detail.append('\n').append(UIHelper.maskUtcTime(history.getResultDate())).append(": ").append(history.getResult());
                    }
                }
                rows.add(HealthRows.row(test.getTestName(), detail.toString()));
            }
        }
        ((ListView) findViewById(R.id.list_lab_tests)).setAdapter(HealthRows.adapter(this, rows));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause. The action string must equal the one the service
        // broadcasts for getLabResultDetail, or the answer is never received.
        registerReceiver(labResultDetailReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getLabResultDetail"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(labResultDetailReceiver);
    }
}
