/*
 * Lists the beneficiary's EOB items and requests an item's document when it is tapped. The list
 * comes straight from the User singleton's beneficiary and feeds EOBAdapter. A click opens the
 * progress dialog and starts MMMIntentService with the member id for the current mode and the
 * item's protected id. The reply arrives as a broadcast handled by EOBDocumentReceiver, which is
 * registered only while the activity is resumed. The receiver is built with this activity, the
 * SpinnerDialog whose OnProgressShow and OnProgressDismiss share the progress field.
 */
package com.garnenix.membersapp.servicesActivities;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.EOBDocumentReceiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.EOBItem;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.EOBAdapter;
import com.garnenix.membersapp.components.HeaderReadOnly;
import com.garnenix.membersapp.managers.CaregiverManager;

import java.util.ArrayList;

public class EOBActivity extends MMMActivity implements SpinnerDialog {

    private ArrayList<EOBItem> mEobItems;
    /**
     * OnProgressShow creates this dialog. OnProgressDismiss needs it non-null, so calling dismiss
     * before any show throws NullPointerException.
     */
    private ProgressDialog progress;

    /**
     * Created once per activity instance and reused for every register/unregister pair in onResume
     * and onPause.
     */
    private EOBDocumentReceiver eobDocumentReceiver = new EOBDocumentReceiver(this);

    @Override
    public void OnProgressShow() {
        progress = new ProgressDialog(EOBActivity.this);
        progress.setTitle("");

        String loadingText = getString(R.string.checking_data);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(loadingText);
        spannableString.setSpan(new CustomTypefaceSpan("", tf), 0, loadingText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        progress.setMessage(spannableString);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {
        progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eob);
        HeaderReadOnly readOnly = findViewById(R.id.header_view_read_only_layout);
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            readOnly.setVisibility(View.VISIBLE);
        } else {
            readOnly.setVisibility(View.GONE);
        }

        // The cast requires getEobItems to return an ArrayList; any other List implementation
        // fails here with ClassCastException.
        mEobItems = (ArrayList<EOBItem>) User.getInstance().getBeneficiary().getEobItems();
        ListView listView = findViewById(R.id.listView);
        EOBAdapter eobAdapter = new EOBAdapter(this, mEobItems);
        listView.setAdapter(eobAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into mEobItems, the same list handed to
                // the adapter.
                getDocument(mEobItems.get(position).getProtectedId());
            }
        });

        // Log the screen event to analytics.
        App application = (App) getApplication();

        Bundle params = new Bundle();
        application.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Services.EOBList, params);
    }

    private void getDocument(String protectedId) {
        // The dialog opens before the service is started; this class itself never calls
        // OnProgressDismiss.
        OnProgressShow();

        // Read-only mode sends the caregiver's member profile id, and otherwise the signed-in
        // beneficiary's id, together with the selected document's protected id.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionGetEOBDocument(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId(), protectedId);
        } else {
            MMMIntentService.startActionGetEOBDocument(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId(), protectedId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired. A reply broadcast
        // while the activity is paused is not delivered to this receiver.
        this.registerReceiver(eobDocumentReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getEOBDoc"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(eobDocumentReceiver);
    }
}
