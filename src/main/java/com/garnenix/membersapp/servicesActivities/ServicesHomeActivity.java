/*
 * Builds the services menu from feature flags. A tap either opens a screen directly, or shows a
 * progress dialog and starts an MMMIntentService request for the current beneficiary.
 * servicesReceiver handles the replies: it dismisses the dialog, then opens the EOB or OTC screen,
 * or shows reimbursements or referrals in a dialog built from the data stored in User. getPreAuth
 * replies go to PreAuthReceiver, which is constructed with this activity. Both receivers exist
 * only between onResume and onPause, and OnProgressShow and OnProgressDismiss implement
 * SpinnerDialog.
 */
package com.garnenix.membersapp.servicesActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.PreAuthReceiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.MenuItemAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthRows;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plan services menu. EOB history (feature ViewEOBHistory) and the OTC balance (ViewExpensesOTC)
 * are fetched first and open when their broadcast gives 28; pre-authorizations open from cache
 * or after getPreAuth; deductible tracking (ViewMyExpenses) and contact us open directly.
 * Reimbursements and referrals (ViewReferrals) are fetched and shown as rows in a dialog here.
 */
public class ServicesHomeActivity extends MMMActivityHeaderReadOnly implements SpinnerDialog {

    /**
     * Set by OnProgressShow and dismissed by OnProgressDismiss; each show replaces the reference.
     */
    private ProgressDialog progress;
    private final PreAuthReceiver preAuthReceiver = new PreAuthReceiver(this);

    /** Ends the EOB list, OTC balance, reimbursements and referrals requests. */
    private final BroadcastReceiver servicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dismiss comes first, so the progress dialog closes on success and failure alike.
            OnProgressDismiss();
            String action = intent.getAction();
            // Reimbursement and referral replies stay on this screen; showRows gets true only for
            // referrals.
            if (intent.getIntExtra("result", 8) == 28 && (action.endsWith(".getReimbursement") || action.endsWith(".getReferrals"))) {
                showRows(action.endsWith(".getReferrals"));
            } else if (intent.getIntExtra("result", 8) == 28) {
                // With this filter the only other successful actions are getEOB and getOtcBalance.
                // An action ending in .getEOB opens EOBActivity, and the remaining one opens
                // OTCBalanceActivity.
                startActivity(new Intent(getApplicationContext(), intent.getAction().endsWith(".getEOB") ? EOBActivity.class : OTCBalanceActivity.class));
            } else {
                // A missing result extra reads as 8 and lands here. The message is the service's
                // fail-reasons, or the generic network error when there are none.
                String reason = intent.getStringExtra("fail-reasons");
                UIHelper.promptMessage(null, reason != null ? reason : getString(R.string.error_network), ServicesHomeActivity.this, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_home);

        final ListView menuList = findViewById(R.id.list_menu_services_home);
        // The menu order is fixed: EOB, deductible tracking, pre-authorizations, OTC balance,
        // reimbursements, referrals, contact us. Feature-gated entries are left out when the user
        // lacks the feature, while pre-authorizations, reimbursements and contact us are always
        // present.
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        if (User.hasFeature(FeaturesConstants.ViewEOBHistory)) {
            menuItems.add(new MenuItem("services_eob", getString(R.string.services_eob)));
        }
        if (User.hasFeature(FeaturesConstants.ViewMyExpenses)) {
            menuItems.add(new MenuItem("services_deductible_tracking", getString(R.string.services_deductible_tracking)));
        }
        menuItems.add(new MenuItem("services_preauthorizations", getString(R.string.services_preauthorizations)));
        if (User.hasFeature(FeaturesConstants.ViewExpensesOTC)) {
            menuItems.add(new MenuItem("services_otc_balance", getString(R.string.services_otc_balance)));
        }
        menuItems.add(new MenuItem("services_reimbursements", getString(R.string.services_reimbursements)));
        if (User.hasFeature(FeaturesConstants.ViewReferrals)) {
            menuItems.add(new MenuItem("services_referrals", getString(R.string.services_referrals)));
        }
        menuItems.add(new MenuItem("services_contact_us", getString(R.string.services_contact_us)));
        menuList.setAdapter(new MenuItemAdapter(this, menuItems));

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chosen on each tap: in read-only caregiver mode the requests use the viewed
                // member's profile id, otherwise the signed-in beneficiary's protected id.
                String beneficiaryId = CaregiverManager.getInstance().isInReadOnlyMode()
                        ? CaregiverManager.getInstance().getMemberProfileId() : User.getInstance().getBeneficiaryProtectedId();
                // Switching on the item's string id rather than its position keeps taps correct
                // when feature flags remove entries.
                switch (((MenuItem) menuList.getItemAtPosition(position)).getId()) {
                    case "services_eob":
                        OnProgressShow();
                        MMMIntentService.startActionGetEOB(getApplicationContext(), beneficiaryId);
                        break;
                    case "services_deductible_tracking":
                        startActivity(new Intent(getApplicationContext(), DeductibleTrackingActivity.class));
                        break;
                    case "services_preauthorizations":
                        OnProgressShow();
                        // When the pre-auth flag is set, the cached data is used and the dialog
                        // just shown closes at once. Otherwise getPreAuth is requested and
                        // PreAuthReceiver takes the reply.
                        if (Helper.getPreAuthFlagStatus(getApplicationContext())) {
                            OnProgressDismiss();
                            startActivity(new Intent(getApplicationContext(), PreauthorizationActivity.class));
                        } else {
                            MMMIntentService.startActionGetPreAuth(getApplicationContext(), beneficiaryId);
                        }
                        break;
                    case "services_otc_balance":
                        OnProgressShow();
                        MMMIntentService.startActionGetOtcBalance(getApplicationContext(), beneficiaryId);
                        break;
                    case "services_reimbursements":
                        OnProgressShow();
                        MMMIntentService.startActionGetReimbursement(getApplicationContext(), beneficiaryId);
                        break;
                    case "services_referrals":
                        OnProgressShow();
                        MMMIntentService.startActionGetReferrals(getApplicationContext(), beneficiaryId);
                        break;
                    case "services_contact_us":
                        startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
                        break;
                }
            }
        });

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Services.Main);
    }

    /** The reimbursement requests or the referrals just stored, one row each, in a dialog over the menu. */
    private void showRows(boolean referrals) {
        // Each row comes from HealthRows.row with a title and a detail string.
        List<Map<String, String>> rows = new ArrayList<>();
        // Reads the array stored under "referrals" or "reimbursements"; a null array simply leaves
        // rows empty.
        JsonArray list = User.getInstance().getBeneficiary().getServiceList(referrals ? "referrals" : "reimbursements");
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (referrals) {
                    // The referral title is its number and specialty. The detail fills
                    // R.string.referral_detail with referred-to, status, remaining visits,
                    // authorized visits and the expiration date, in that order.
                    rows.add(HealthRows.row(HealthRows.str(o, "referralNumber") + " " + HealthRows.str(o, "specialty"),
                            getString(R.string.referral_detail, HealthRows.str(o, "referredTo"), HealthRows.str(o, "status"),
                                    HealthRows.str(o, "visitsRemaining"), HealthRows.str(o, "visitsAuthorized"), date(o, "expirationDate"))));
                } else {
                    // The reimbursement title is the service type. The detail gives the status,
                    // the request date, and the requested and approved amounts as currency.
                    rows.add(HealthRows.row(HealthRows.str(o, "serviceType"), getString(R.string.reimbursement_detail,
                            HealthRows.str(o, "status"), date(o, "requestDate"), money(o, "requestedAmount"), money(o, "approvedAmount"))));
                }
            }
        }
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(referrals ? R.string.services_referrals : R.string.services_reimbursements)
                .setPositiveButton(R.string.ok, null);
        // A missing array and an empty one both show the empty-list message instead of an adapter.
        if (rows.isEmpty()) {
            builder.setMessage(R.string.empty_list);
        } else {
            builder.setAdapter(HealthRows.adapter(this, rows), null);
        }
        builder.show();
        // Only reimbursements log an analytics event here.
        if (!referrals) {
            addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Services.Reimbursement);
        }
    }

    /**
     * Reads the value with HealthRows.str and formats it as MM/dd/yyyy through maskDateWithFormat.
     */
    private static String date(JsonObject o, String key) {
        return UIHelper.maskDateWithFormat(HealthRows.str(o, key), "MM/dd/yyyy");
    }

    /**
     * Absent or JSON-null amounts reach getCurrencyFormat as null. Others are read as BigDecimal,
     * so a value such as 12.30 is passed exactly, without double rounding.
     */
    private static String money(JsonObject o, String key) {
        return UIHelper.getCurrencyFormat(o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBigDecimal() : null);
    }

    @Override
    public void OnProgressShow() {
        // No title, the checking-data message, and true for an indeterminate spinner.
        progress = ProgressDialog.show(this, "", getString(R.string.checking_data), true);
    }

    @Override
    public void OnProgressDismiss() {
        progress.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getPreAuth goes only to PreAuthReceiver, and the other four actions go only to
        // servicesReceiver.
        registerReceiver(preAuthReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getPreAuth"));
        IntentFilter filter = new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getEOB");
        filter.addAction("com.garnenix.membersapp.common.MMMIntentService.getOtcBalance");
        filter.addAction("com.garnenix.membersapp.common.MMMIntentService.getReimbursement");
        filter.addAction("com.garnenix.membersapp.common.MMMIntentService.getReferrals");
        registerReceiver(servicesReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(preAuthReceiver);
        // Both unregistrations pair with the registrations in onResume.
        unregisterReceiver(servicesReceiver);
    }
}
