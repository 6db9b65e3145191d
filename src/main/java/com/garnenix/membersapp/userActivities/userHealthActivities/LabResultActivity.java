/*
 * Lists the signed-in beneficiary's lab results and, on a tap, requests that sample's detail from
 * MMMIntentService. The progress dialog opened for the request is left open;
 * labResultDetailReceiver, built with this activity as its SpinnerDialog, listens for the detail
 * action only while the activity is resumed.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.LabResultDetailReceiver;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.LabResult;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.HeaderReadOnly;
import com.garnenix.membersapp.components.LabResultAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;

public class LabResultActivity extends MMMActivity implements SpinnerDialog {

    ProgressDialog progress;
    /**
     * Registered in onResume and unregistered in onPause, so a detail result is handled only while
     * this screen is visible.
     */
    private final LabResultDetailReceiver labResultDetailReceiver = new LabResultDetailReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lab_result);

        HeaderReadOnly headerReadOnly = findViewById(R.id.header_view_read_only_layout);
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            headerReadOnly.setVisibility(View.VISIBLE);
        } else {
            headerReadOnly.setVisibility(View.GONE);
        }

        // The lab results shown come from the user's beneficiary as already loaded, so this screen
        // makes no request of its own before listing them.
        Beneficiary beneficiary = User.getInstance().getBeneficiary();

        TextView affiliateName = findViewById(R.id.ci_affiliate_name);
        affiliateName.setTypeface(tfBold);
        affiliateName.setText(User.getInstance().getDisplayName());

        TextView headerSubTitleTextView = findViewById(R.id.ci_header_subtitle);
        headerSubTitleTextView.setTypeface(tfLight);

        ListView labResultListView = findViewById(R.id.listViewLaboratioresResult);

        // The empty view is attached before the adapter is set; the android.R.id.empty text is
        // then hidden below whenever there are results.
        UIHelper.setEmptyView(getApplicationContext(), labResultListView);

        labResultListView.setOnItemClickListener(labResultListener);
        labResultListView.setAdapter(new LabResultAdapter(this, beneficiary.getLabResults()));
        // Runs after setAdapter, so the list height is set from the rows the adapter supplies.
        UIHelper.justifyListViewHeightBasedOnChildren(labResultListView);

        TextView labResultClarificationTitleTextView = findViewById(R.id.laboratiores_result_clarification_title);
        labResultClarificationTitleTextView.setTypeface(tf);
        TextView labResultClarificationTextTextView = findViewById(R.id.laboratories_result_clarification_text);
        labResultClarificationTextTextView.setTypeface(tfLight);
        TextView empty = findViewById(android.R.id.empty);
        empty.setTypeface(tf);

        // With no results the empty text stays visible; with one or more it is hidden.
        if (!beneficiary.getLabResults().isEmpty())
            empty.setVisibility(View.GONE);

        //Google Analytics
        Bundle bundle = new Bundle();

        ((App) getApplication()).getDefaultTracker().logEvent(
                Constants.GoogleAnalytics.Health.LabResultDetail,
                bundle);

    }

    AdapterView.OnItemClickListener labResultListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the adapter, so a tap always maps to the LabResult at that
            // row, and its sample protected id keys the request.
            LabResult selectedLabResult = (LabResult) parent.getAdapter().getItem(position);
            String sampleProtectedId = selectedLabResult.getSampleProtectedId();
            _getLabResultDetail(sampleProtectedId);
        }
    };

    /**
     * Sends the read-only member profile id or the user's beneficiary protected id, together with
     * the sample id, and leaves the dialog for the receiver's response.
     */
    private void _getLabResultDetail(String sampleProtectedId) {
        OnProgressShow();

        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionGetLabResultDetail(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId(), sampleProtectedId);
        } else {
            MMMIntentService.startActionGetLabResultDetail(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId(), sampleProtectedId);
        }
    }

    @Override
    public void OnProgressShow() {

        progress = new ProgressDialog(this);
        progress.setTitle("");
        String itemTitle = getString(R.string.checking_data);
        SpannableStringBuilder SS = new SpannableStringBuilder(itemTitle);
        CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", tf);
        SS.setSpan(boldSpan, 0, itemTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        progress.setMessage(SS);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {

        // Valid only after OnProgressShow has set progress.
        progress.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver((labResultDetailReceiver), new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getLabResultDetail"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(labResultDetailReceiver);
    }
}
