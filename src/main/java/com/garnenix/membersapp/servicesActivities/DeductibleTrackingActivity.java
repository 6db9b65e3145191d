/*
 * Shows the member's expense summary in a RecyclerView. onCreate opens a progress dialog, sets up
 * the list and asks MMMIntentService for the summary of either the caregiver's viewed member or
 * the signed-in beneficiary. The answer comes back as a broadcast, which myExpensesReceiver
 * handles while the activity is resumed: it either fills the list from the User singleton or shows
 * the failure reason, and closes the dialog in both cases. OnProgressShow and OnProgressDismiss
 * share the progress field, so a dismiss depends on a show having run first.
 */
package com.garnenix.membersapp.servicesActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.ProductBenefit;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.HeaderReadOnly;
import com.garnenix.membersapp.components.MyExpensesAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;

import java.util.ArrayList;
import java.util.List;

public class DeductibleTrackingActivity extends MMMActivity {

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    MyExpensesAdapter mAdapter;
    /**
     * The receiver replaces this with the list held on the User singleton; the empty list created
     * in onCreate is never given to an adapter.
     */
    List<ProductBenefit> myExpensesItemList;

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deductible_tracking);
        HeaderReadOnly readOnly = findViewById(R.id.header_view_read_only_layout);

        // The dialog opens before the request is sent, and the only call that closes it is in
        // myExpensesReceiver.
        OnProgressShow();

        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            readOnly.setVisibility(View.VISIBLE);
        } else {
            readOnly.setVisibility(View.GONE);
        }

        myExpensesItemList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.rv_my_expenses);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the view's own
        // size, so it can skip relayout of the parent.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // In read-only mode the request targets the caregiver's member profile id; otherwise it
        // uses the signed-in user's beneficiary protected id.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionMyExpensesSummary(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
        } else {
            MMMIntentService.startActionMyExpensesSummary(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
        }

        TextView tvClarification = findViewById(R.id.tv_clarification);
        // Builds text of the form "*TITLE detail": an asterisk, then the clarification title
        // upper-cased with the default locale, a space, and the detail string.
        tvClarification.setText(
                "*" +
                getString(R.string.deductible_tracking_activity_clarification).toUpperCase()+
                " " + getString(R.string.deductible_tracking_activity_clarification_detail)
        );
        // Log the screen event to analytics.
        App application = (App) getApplication();

        Bundle params = new Bundle();
        application.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Services.DeductableTrack, params);
    }

    private final BroadcastReceiver myExpensesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // An intent without extras matches neither branch below, so nothing changes.
            Bundle b = intent.getExtras();
            // A failed or invalid summary (result 8) brings no list: its reason is shown instead.
            if (b != null && b.getInt("result") == 8) {
                OnProgressDismiss();
                UIHelper.promptMessage(null, b.getString("fail-reasons"), DeductibleTrackingActivity.this, null);
            } else if (b != null) {
                // The list is read from the User singleton, not from the intent, so the summary
                // must already be stored there when the broadcast arrives.
                myExpensesItemList = User.getInstance().getBeneficiary().getMyExpensesSummary();
                // A fresh adapter is created for each successful broadcast and replaces any
                // earlier one.
                mAdapter = new MyExpensesAdapter(getApplicationContext(), myExpensesItemList);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                OnProgressDismiss();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only between onResume and onPause. The action string must match the
        // one broadcast for the summary.
        this.registerReceiver(myExpensesReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getMyExpensesSummary"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(myExpensesReceiver);
    }

    public void OnProgressShow() {
        progress = new ProgressDialog(DeductibleTrackingActivity.this);
        progress.setTitle("");

        String loadingText = getString(R.string.checking_data);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(loadingText);
        // The span covers the whole message. SPAN_EXCLUSIVE_INCLUSIVE would also extend it over
        // any text appended at the end.
        spannableString.setSpan(new CustomTypefaceSpan("", tf), 0, loadingText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        progress.setMessage(spannableString);
        progress.setIndeterminate(true);
        progress.show();
    }

    // define progress loading dismiss method
    public void OnProgressDismiss() {
        // Each OnProgressShow call replaces the progress reference, so this closes only the most
        // recently created dialog.
        progress.dismiss();
    }
}
