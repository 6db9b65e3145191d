/*
 * Drives the OTC checkout screen: it loads the member's delivery addresses and phones, lists them
 * for selection, lets the member add or edit an address, and submits the order. On each resume it
 * registers broadcast receivers, fetches delivery info through RestAPIClient and, for the OTC
 * catalog, requests the member's balance from MMMIntentService. The order lives in the User
 * singleton, and the order's primary delivery info is the shared slot that the adapter selection,
 * the edit dialog and the save call all read and write. Order submission is asynchronous:
 * placeOrder starts the service, and submitOTCOrderReceiver then opens the order details or shows
 * the failure.
 */
package com.garnenix.membersapp.otc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.ATuMesaPlaceOrderActivity;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.SubmitOTCOrderResponse;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.responses.OTCOrderSubmitResponse;
import com.garnenix.membersapp.components.BeneficiaryDeliveryInfoResponseModel;
import com.garnenix.membersapp.components.CountiesResponseModel;
import com.garnenix.membersapp.components.County;
import com.garnenix.membersapp.components.OTCAddressesAdapter;
import com.garnenix.membersapp.components.OTCBeneficiaryAddress;
import com.garnenix.membersapp.components.PhoneNumberTextWatcher;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.model.OTCAddress;
import com.garnenix.membersapp.model.OTCCatalogBalance;
import com.garnenix.membersapp.model.OTCInvalidItem;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.network.RestAPIClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import java9.util.Optional;
import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

import org.joda.time.DateTime;

public class OTCDeliveryActivity extends MMMActivity implements OTCAddressesAdapter.OTCAddressesAdapterCallback {

    /**
     * Full balance list from the last balance broadcast; it stays null until that broadcast
     * arrives.
     */
    List<OTCCatalogBalance> otcBalance;
    private Button placeOrderButton;
    private RecyclerView rv_addresses;
    private OTCAddressesAdapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * The User singleton's current order, taken in onCreate; mutating it here changes the order
     * that every other screen sees.
     */
    OTCOrder otcOrder;
    /**
     * Delivery info from the latest server fetch; it is null until the first fetch succeeds.
     */
    private BeneficiaryDeliveryInfoResponseModel.BeneficiaryModel beneficiary;
    /**
     * Address cap from the server, falling back to the configured default; it is null until the
     * first fetch returns.
     */
    private Integer limitOtcAddresses;
    /**
     * Starts at zero, so until the balance broadcast arrives any order with a positive total takes
     * the insufficient-balance path.
     */
    private BigDecimal availableBalance = BigDecimal.ZERO;

    /**
     * Wires the add-address and place-order buttons only; the data they need arrives later from
     * the fetches started in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcdelivery);
        placeOrderButton = findViewById(R.id.placeorderbutton);
        Button addAddressButton = findViewById(R.id.addAddressButton);
        rv_addresses = findViewById(R.id.rv_addresses);
        otcOrder = User.getInstance().getOtcOrder();

        addAddressButton.setOnClickListener(v -> {
            // The cap read here may not have arrived yet, so the configured default covers that
            // gap.
            int maxAllowed = limitOtcAddresses == null ? Constants.CONFIG_DEFAULT_ORDERS_MAX_ADDRESSES : limitOtcAddresses;
            int currentAddressesCount = mAdapter.getItemCount();
            // Example: with a cap of 3, a list of 3 passes (3 <= 3) and opens the dialog with
            // index 2, while a list of 4 shows the error prompt.
            if (currentAddressesCount <= maxAllowed) {
                // Replaces the primary delivery info with a new OTCAddress, which the dialog then
                // fills in and saveAddress posts.
                otcOrder.setPrimaryDeliveryInfo(new OTCAddress());
                // The index given here only picks the dialog heading and the row that is
                // reselected when the dialog closes.
                setUpEditAddressDialog(currentAddressesCount - 1);
                addFirebaseAnalitycsEvent("otc_add_new_address");
            } else {
                // The dismiss listener is empty, so the prompt just closes and the screen stays as
                // it was.
                UIHelper.promptMessage(getString(R.string.invalid_action_title),
                        getString(R.string.otc_max_number_addresses_error), OTCDeliveryActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
            }
        });

        // Clicks go through one method that picks the OTC or the other catalog's flow.
        placeOrderButton.setOnClickListener(v -> onPlaceOrderBtnClicked());
    }

    /**
     * The OTC catalog checks the balance and submits here, while any other catalog hands off to
     * ATuMesaPlaceOrderActivity for the rest of checkout.
     */
    private void onPlaceOrderBtnClicked() {
        if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
            // compareTo returns -1, 0 or 1, so "> -1" means balance >= total; for example a
            // balance of 10.00 against a total of 10.00 gives 0 and is allowed.
            if (availableBalance.compareTo(otcOrder.getTotal()) > -1) {
                // A caregiver in read-only mode sees the otcExclusive notice first, and the order
                // is placed only once that prompt is dismissed.
                if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                    UIHelper.promptMessage(getString(R.string.otc), getString(R.string.otcExclusive),
                            this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            placeOrder();
                        }
                    });
                } else {
                    placeOrder();
                }
            } else {
                // On insufficient balance, the only button closes this checkout screen rather than
                // returning to the address list.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(R.string.otc_insufficient_balance);
                alertDialog.setMessage(getResources().
                        getString(R.string.otc_insufficient_balance_desc, UIHelper.getCurrencyFormat(availableBalance)));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                        (dialog, which) -> finish());
                alertDialog.show();
            }
        } else {
            // Another catalog needs a chosen delivery address before handing off; without one, a
            // generic error is shown.
            if (otcOrder.getPrimaryDeliveryInfo() != null) {
                Intent intent = new Intent(OTCDeliveryActivity.this, ATuMesaPlaceOrderActivity.class);
                startActivityForResult(intent, ATuMesaPlaceOrderActivity.SubmitOrderRequestCode);
            } else {
                UIHelper.showGenericErrorMessage(OTCDeliveryActivity.this);
            }
        }
    }

    /**
     * Passes the "back to home" result from ATuMesaPlaceOrderActivity up to whoever started this
     * screen, so the whole checkout stack can close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ATuMesaPlaceOrderActivity.SubmitOrderRequestCode && resultCode == ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome) {
            setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);
            finish();
        }
    }

    /**
     * Fills the order's existing primary delivery info with a default address and phones, so that
     * object must be set before this runs. It runs after every delivery-info fetch, including the
     * refresh that follows a saved address.
     */
    private void generateOtcOrderDefaultAddress() {
        Beneficiary.Address address;
        String primaryPhoneNumber;
        String secondaryPhoneNumber;

        // Address fetched from Server
        if (beneficiary.addresses != null && beneficiary.addresses.size() > 0) {
            // Server data wins: the first server address is converted, and no local fallback is
            // consulted.
            address = BeneficiaryDeliveryInfoResponseModel.convertBeneficiaryModelAddressToBeneficiaryAddress(beneficiary.addresses.get(0), true);
        } else {
            // Fallback to the User's cached beneficiary: the first stored address whose type id is
            // 2, or null when none matches.
            Optional<Beneficiary.Address> optionalAddress = StreamSupport.stream(User.getInstance().getBeneficiary().getAddresses())
                    .filter(adr -> adr.getAddressTypeId() == 2).findFirst();

            //Previously saved Address || Null
            address = optionalAddress.isPresent() ? optionalAddress.get() : null;
        }

        // Phones fetched from server
        if (beneficiary.phones != null && beneficiary.phones.size() > 0) {
            // Server phones are taken by position: index 0 is primary and index 1, if present, is
            // secondary.
            primaryPhoneNumber = beneficiary.phones.get(0).phone.phoneNumber;
            // A single server phone leaves the secondary as null rather than an empty string.
            secondaryPhoneNumber = beneficiary.phones.size() > 1 ? beneficiary.phones.get(1).phone.phoneNumber : null;
        } else {
            String primary = null;
            String secondary = null;
            // Walks the cached phones, flagged as primary or not; when several share a flag, the
            // last one wins.
            for (Beneficiary.Phone phone : User.getInstance().getBeneficiary().getPhoneNumbers()) {
                if (phone.isPrimary()) {
                    primary = phone.getPhoneNumber();
                } else {
                    secondary = phone.getPhoneNumber();
                }
            }
            primaryPhoneNumber = primary;
            secondaryPhoneNumber = secondary;
        }

        // Promotes a lone secondary number. For example, primary null with secondary "A" becomes
        // primary "A" and secondary "".
        if (TextUtils.isEmpty(primaryPhoneNumber) && !TextUtils.isEmpty(secondaryPhoneNumber)) {
            primaryPhoneNumber = secondaryPhoneNumber;
            secondaryPhoneNumber = "";
        }

        // Marked selected so the list built next shows it as the chosen row.
        otcOrder.getPrimaryDeliveryInfo().setBeneficiaryAddress(address);
        otcOrder.getPrimaryDeliveryInfo().setPrimaryPhone(primaryPhoneNumber);
        otcOrder.getPrimaryDeliveryInfo().setSecondaryPhone(secondaryPhoneNumber);
        otcOrder.getPrimaryDeliveryInfo().setSelected(true);
    }

    /**
     * Rebuilds the adapter from scratch after each fetch. The primary delivery info comes first as
     * the selected row, followed by the server's saved OTC addresses in order.
     */
    private void generateAddressesListView() {
        List<OTCAddress> addressesList = new ArrayList<>();
        OTCAddress primaryOTCAddress = otcOrder.getPrimaryDeliveryInfo();
        // With no primary delivery info, the list starts with the server addresses and no row is
        // forced selected.
        if (primaryOTCAddress != null) {
            primaryOTCAddress.setSelected(true);
            addressesList.add(primaryOTCAddress);
        }

        // Each saved address gets the same lone-secondary promotion as the default phones before
        // conversion. This mutates the objects in beneficiary.otcAddresses themselves.
        if (beneficiary.otcAddresses != null && beneficiary.otcAddresses.size() > 0) {
            for (int i = 0; i < beneficiary.otcAddresses.size(); i++) {
                OTCBeneficiaryAddress otcAddress = beneficiary.otcAddresses.get(i);

                //Move secondary phone to primary if secondary phone is not null and primary is null
                if (TextUtils.isEmpty(otcAddress.getPrimaryPhone()) && !TextUtils.isEmpty(otcAddress.getSecondaryPhone())) {
                    otcAddress.setPrimaryPhone(otcAddress.getSecondaryPhone());
                    otcAddress.setSecondaryPhone("");
                }
                // The list holds converted OTCAddress copies, which are what the adapter selects
                // and returns to placeOrder.
                addressesList.add(OTCBeneficiaryAddress.convertToOtcAddress(otcAddress));
            }
        }

        // mAdapter is assigned only here, after a successful fetch; the add button, placeOrder and
        // the adapter callbacks all read it.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv_addresses.setLayoutManager(mLayoutManager);
        rv_addresses.setHasFixedSize(true);
        mAdapter = new OTCAddressesAdapter(addressesList, this);
        rv_addresses.setAdapter(mAdapter);
    }

    // region BroadcastReceivers
    @Override
    protected void onResume() {
        super.onResume();
        // The receivers are registered before the service calls below, so their reply broadcasts
        // have a listener; RECEIVER_NOT_EXPORTED limits them to this app.
        IntentFilter intentFilter = new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.submitOTCOrder");
        ContextCompat.registerReceiver(this, submitOTCOrderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs on every resume, so returning to this screen reloads addresses and resets the
        // default address.
        getLatestUserPersonalInfoFromServer();

        // The balance receiver is registered only for the OTC catalog, and onPause checks the same
        // condition before unregistering it.
        if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
            IntentFilter otcBalanceFilter = new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getOTCBalance");
            ContextCompat.registerReceiver(this, otcBalanceReceiver, otcBalanceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            //Get Member Balance
            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                // A caregiver in read-only mode queries by the member profile id, while a member
                // queries by their own protected id.
                MMMIntentService.startActionGetOTCBalance(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else
                MMMIntentService.startActionGetOTCBalance(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
        }
    }

    /**
     * Shows the blocking progress dialog and fetches delivery info; every outcome dismisses it.
     */
    private void getLatestUserPersonalInfoFromServer() {
        showProgressDialog();

        // RestAPIClient calls back into this anonymous implementation; both failure overloads
        // share one handler.
        RestAPIClient restApiClient = new RestAPIClient(new RestApiClientInt<BeneficiaryDeliveryInfoResponseModel>() {
            @Override
            public void response(BeneficiaryDeliveryInfoResponseModel response) {
                // The cap is stored even when beneficiary is null, so a later add-address check
                // still has a value.
                beneficiary = response.beneficiary;
                limitOtcAddresses = response.limitOtcAddresses == null ? Constants.CONFIG_DEFAULT_ORDERS_MAX_ADDRESSES : response.limitOtcAddresses;
                // A response without a beneficiary is treated as an error, and dismissing the
                // prompt closes the screen.
                if (beneficiary == null) {
                    // Probably beneficiary not found.
                    UIHelper.promptMessage(getString(R.string.error_generic_title),
                            getString(R.string.error_generic_message),
                            OTCDeliveryActivity.this, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                } else {
                    // The default address is written first, so the list built next starts with it.
                    generateOtcOrderDefaultAddress();
                    generateAddressesListView();
                }

                // Dismissed after the error prompt is shown too, so the prompt is not hidden
                // behind the progress dialog.
                progressDialog.dismiss();
            }

            @Override
            public void failure() {
                // Any failure closes the screen once the member dismisses the prompt.
                progressDialog.dismiss();
                UIHelper.promptMessage(getString(R.string.error_generic_title),
                        getString(R.string.error_generic_message),
                        OTCDeliveryActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });

            }

            @Override
            public void failure(BeneficiaryDeliveryInfoResponseModel failureResponse) {
                failure();
            }
        }, this);
        restApiClient.getDeliveryInfo();
    }

    /**
     * Unregisters whatever onResume registered, keeping the pair balanced across pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(submitOTCOrderReceiver);
        // Uses the same catalog condition as onResume; the balance receiver was registered only in
        // that case.
        if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG)
            unregisterReceiver(otcBalanceReceiver);
    }

    /**
     * Handles the service's reply to placeOrder and owns the progress dialog that placeOrder
     * opened.
     */
    private final BroadcastReceiver submitOTCOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dismissed first, so either outcome's dialog or screen is visible.
            progressDialog.dismiss();

            // Missing extras default to 8 for result and true for isValid; only result 28 with
            // isValid true is handled as a success.
            int result = intent.getIntExtra("result", 8);
            boolean isValid = intent.getBooleanExtra("isValid", true);
            // A result of 28 with isValid false still takes the failure branch below.
            if (result == 28 && isValid) {
                String jsonResponse = intent.getStringExtra("responseOrder");
                Gson gson = new Gson();
                // The reply is a JSON list of responses; only the first one's order number and
                // processed date are copied into the order.
                List<SubmitOTCOrderResponse> submitOTCOrderResponses = gson.fromJson(jsonResponse, new TypeToken<List<SubmitOTCOrderResponse>>() {
                }.getType());
                // Assign order number.
                otcOrder.setOrderNumber(submitOTCOrderResponses.get(0).getOrderNumber());
                // DateTime.parse expects an ISO-style date string and throws if the processed date
                // is missing or malformed.
                otcOrder.setIssueDate(DateTime.parse(submitOTCOrderResponses.get(0).getProcessedDate()));
                otcOrder.setOrderStatus(getString(R.string.processed));
                // The details screen reads the order from the User singleton, so the fields set
                // above must be in place before it starts.
                Intent orderDetailIntent = new Intent(OTCDeliveryActivity.this, OTCOrderDetailActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the details screen in a fresh task and
                // clears the checkout screens under it.
                orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(orderDetailIntent);
            } else {
                // Disabled while the failure prompt is up, and re-enabled when that prompt is
                // dismissed.
                placeOrderButton.setEnabled(false);
                String submitOTCOrderResponse = intent.getStringExtra("submitResponse");
                String failedReasonsString = intent.getStringExtra("fail-reasons");
                // The server-supplied title is used when present; otherwise the generic error
                // title is shown.
                String responseTitle = intent.hasExtra("responseTitle") ?
                        intent.getStringExtra("responseTitle") : getString(R.string.error_generic_title);

                // The cart is checked only after the member has read the failure reasons.
                UIHelper.promptMessage(responseTitle, failedReasonsString, OTCDeliveryActivity.this, dialog -> {
                    // Only a failure that lists invalid items for the first order response
                    // refreshes the cart and closes checkout; any other failure leaves the member
                    // here to retry.
                    if (!TextUtils.isEmpty(submitOTCOrderResponse)) {
                        Gson gson = new Gson();
                        OTCOrderSubmitResponse response = gson.fromJson(submitOTCOrderResponse, OTCOrderSubmitResponse.class);
                        // Each level is checked in turn, because any of them may be null or empty
                        // in the parsed JSON.
                        if (response != null
                                && response.getInvalidOTCOrderResponses() != null
                                && !response.getInvalidOTCOrderResponses().isEmpty()
                                && response.getInvalidOTCOrderResponses().get(0).getInvalidItems() != null
                                && !response.getInvalidOTCOrderResponses().get(0).getInvalidItems().isEmpty()) {
                            refreshOTCCartItems(response);
                            //Close Checkout Screen
                            finish();
                        }
                    }
                    placeOrderButton.setEnabled(true);
                });
            }
        }

        // Stores the submit response on the order and caps each matching cart line's stock at the
        // server's available count, so the cart screen can show what is short.
        private void refreshOTCCartItems(OTCOrderSubmitResponse response) {
            OTCOrder otcOrder = User.getInstance().getOtcOrder();
            otcOrder.setOrderSubmitResponse(response);
            // Only the first order response's invalid items are applied, which fits placeOrder
            // sending a single order.
            List<OTCInvalidItem> invalidOTCItems = response.getInvalidOTCOrderResponses()
                    .get(0).getInvalidItems();
            final int[] offsetIndex = {0};
            for (OTCInvalidItem invalidItem : invalidOTCItems) {
                offsetIndex[0] = 0;
                List<CatalogItem> cartItems = StreamSupport.stream(otcOrder.getItemsInCart())
                        .filter(catalogItem -> catalogItem.getItemCode().equals(invalidItem.getCode()))
                        .collect(Collectors.toList());

                for (CatalogItem catalogItem : cartItems) {
                    // Each matching cart line gets the available quantity minus a running counter.
                    // For example, with available 3 and three matching lines, the stock quantities
                    // become 3, 2 and 1. The counter lives in a one-element array so the lambda
                    // above can sit beside it, and it starts again at 0 for each invalid item.
                    catalogItem.setStockQty(invalidItem.getAvailable().intValue() - offsetIndex[0]);
                    offsetIndex[0]++;
                }
            }

            // Boolean.compare(o2, o1) puts out-of-stock items first. For example, if o1 is out of
            // stock and o2 is not, compare(false, true) returns -1 and o1 sorts ahead;
            // Collections.sort is stable, so the order within each group is kept.
            Collections.sort(otcOrder.getItemsInCart(), new Comparator<CatalogItem>() {
                @Override
                public int compare(CatalogItem o1, CatalogItem o2) {
                    return Boolean.compare(o2.isOutOfStock(), o1.isOutOfStock());
                }
            });
        }
    };

    /**
     * Updates the balance used by onPlaceOrderBtnClicked; a click made before this arrives is
     * checked against zero.
     */
    private final BroadcastReceiver otcBalanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The balances extra is a JSON array parsed into OTCCatalogBalance objects.
            String rawStringResponse = intent.getStringExtra("balances");
            Gson gson = new Gson();
            // A null or absent extra makes Gson return null, and the isEmpty call below would then
            // throw.
            otcBalance = gson.fromJson(rawStringResponse, new TypeToken<List<OTCCatalogBalance>>() {
            }.getType());

            // Only the first balance entry feeds the affordability check, while the full list is
            // cached on User. A member with no balance records has nothing to spend.
            availableBalance = otcBalance.isEmpty() ? BigDecimal.ZERO : otcBalance.get(0).getBalance();
            User.getInstance().setOtcCatalogBalance(otcBalance);
        }
    };

    // endregion

    private void placeOrder() {

        // A list is submitted even though it holds one order, matching the list that the success
        // reply is parsed into.
        List<Object> submitOTCOrders = new ArrayList<>();
        placeOrderButton.setEnabled(true);
        // Assign order with primary order information. (delivery address and phone numbers.)
        User.getInstance().getOtcOrder().setPrimaryDeliveryInfo(mAdapter.getSelectedAddress());
        // The selected address is copied onto the order before conversion, so the submitted JSON
        // carries the row the member picked.
        submitOTCOrders.add(OTCOrder.convertToSubmitOTCOrder(User.getInstance().getOtcOrder()));
        // Serialised here because the service takes the orders as a JSON string.
        final String jsonOrders = new Gson().toJson(submitOTCOrders);

        // The progress dialog stays up until submitOTCOrderReceiver dismisses it.
        showProgressDialog();
        if (CaregiverManager.getInstance().isInReadOnlyMode())
            MMMIntentService.startActionSubmitOTCOrder(OTCDeliveryActivity.this,
                    CaregiverManager.getInstance().getMemberProfileId(), jsonOrders);
        else
            MMMIntentService.startActionSubmitOTCOrder(OTCDeliveryActivity.this,
                    User.getInstance().getBeneficiaryProtectedId(), jsonOrders);

        ((App) getApplicationContext()).getDefaultTracker()
                .logEvent("otc_complete_order", null);
    }

    /**
     * Reuses one ProgressDialog instance, so every dismiss call elsewhere refers to the same
     * dialog shown here; it cannot be cancelled by the member.
     */
    private void showProgressDialog() {
        // Created lazily on first use; onResume's fetch is the first caller.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Copies the dialog's fields into the order's primary delivery info, then posts it; that
     * object's beneficiary address must be non-null.
     */
    private void saveAddress(Dialog dialog) {
        showProgressDialog();

        // Map UI fields to otc address object
        OTCAddress address = otcOrder.getPrimaryDeliveryInfo();
        // Fields are read from the dialog's views, so this must run before the dialog is
        // dismissed.
        address.getBeneficiaryAddress().setAddressLine1(((EditText) dialog.findViewById(R.id.address1editText)).getText().toString());
        address.getBeneficiaryAddress().setAddressLine2(((EditText) dialog.findViewById(R.id.address2editText2)).getText().toString());
        address.getBeneficiaryAddress().setStateName(((TextView) dialog.findViewById(R.id.stateTextView3)).getText().toString());
        address.getBeneficiaryAddress().setZipCode(((EditText) dialog.findViewById(R.id.zipCodeeditText4)).getText().toString());

        // The selected spinner item's toString is stored through setCountryName; the spinner holds
        // County objects from the counties fetch.
        address.getBeneficiaryAddress().setCountryName(((Spinner) dialog.findViewById(R.id.citiesspinner)).getSelectedItem().toString());
        // Both phones pass through UIHelper.maskTelephoneNumber before they are stored.
        address.setPrimaryPhone(UIHelper.maskTelephoneNumber(((EditText) dialog.findViewById(R.id.primaryPhoneeditText5)).getText().toString()));
        address.setSecondaryPhone(UIHelper.maskTelephoneNumber(((EditText) dialog.findViewById(R.id.secondaryPhoneeditText6)).getText().toString()));

        // Save via API
        OTCBeneficiaryAddress beneficiaryAddress = OTCAddress.convertToOTCBeneficiaryAddress(address);
        // On success, the returned address becomes the primary delivery info and delivery info is
        // fetched again to rebuild the list.
        RestAPIClient apiClient = new RestAPIClient(new RestApiClientInt<OTCBeneficiaryAddress>() {
            @Override
            public void response(OTCBeneficiaryAddress response) {
                progressDialog.dismiss();
                // The address as the server returned it replaces the edited one, so the order
                // holds the server's version.
                otcOrder.setPrimaryDeliveryInfo(OTCBeneficiaryAddress.convertToOtcAddress(response));
                //refresh list
                getLatestUserPersonalInfoFromServer();

            }

            @Override
            public void failure() {
                progressDialog.dismiss();
                UIHelper.promptMessage(getString(R.string.error_generic_title),
                        getString(R.string.error_generic_message),
                        OTCDeliveryActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // After a failed save, dismissing the prompt clears the primary
                                // delivery info.
                                otcOrder.setPrimaryDeliveryInfo(null);
                            }
                        });
            }

            @Override
            public void failure(OTCBeneficiaryAddress failureResponse) {
                failure();
            }
        }, this);
        apiClient.postOTCBeneficiaryAddress(beneficiaryAddress);
    }

    /**
     * Fetches the county list first and opens the edit dialog only if it arrives; the dialog edits
     * whatever the primary delivery info holds at that point.
     */
    private void setUpEditAddressDialog(final int addressIndex) {
        // Success dismisses the progress dialog already on screen; this method does not show one
        // itself.
        RestAPIClient restApiClient = new RestAPIClient(new RestApiClientInt<CountiesResponseModel>() {
            @Override
            public void response(CountiesResponseModel response) {
                // A response with no state is handled like a network failure.
                if (response != null && response.state != null) {
                    showEditAddressDialog(addressIndex, response.state.counties);
                    progressDialog.dismiss();
                } else {
                    failure();
                }
            }

            @Override
            public void failure() {
                progressDialog.dismiss();
                UIHelper.promptMessage(getString(R.string.error_generic_title),
                        getString(R.string.error_generic_message),
                        OTCDeliveryActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // After a failed counties fetch, dismissing the prompt clears the
                                // primary delivery info.
                                otcOrder.setPrimaryDeliveryInfo(null);
                            }
                        });
            }

            @Override
            public void failure(CountiesResponseModel failureResponse) {
                failure();
            }
        }, this);
        restApiClient.getCounties();
    }

    /**
     * Builds a full-screen address form filled from the primary delivery info, validates it on
     * save, and reselects the edited row when it closes.
     */
    private void showEditAddressDialog(int addressIndex, List<County> counties) {

        final Dialog dialog = new Dialog(OTCDeliveryActivity.this, android.R.style.Theme_Light);
        // Index 0 keeps the layout's default heading; any other index switches the heading to the
        // secondaryAddress string.
        boolean isNewAddress = addressIndex == 0;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otcdelivery_address_dialog);
        // The form is filled from this object and saveAddress writes back into the same object.
        final OTCAddress address = otcOrder.getPrimaryDeliveryInfo();
        if (!isNewAddress) {
            ((TextView) dialog.findViewById(R.id.textView7)).setText(getString(R.string.secondaryAddress));
        }

        ((EditText) dialog.findViewById(R.id.address1editText))
                .setText(Strings.nullToEmpty(address.getBeneficiaryAddress().getAddressLine1()));
        ((EditText) dialog.findViewById(R.id.address2editText2))
                .setText(Strings.nullToEmpty(address.getBeneficiaryAddress().getAddressLine2()));
        ((EditText) dialog.findViewById(R.id.zipCodeeditText4))
                .setText(Strings.nullToEmpty(address.getBeneficiaryAddress().getZipCode()));
        ((EditText) dialog.findViewById(R.id.primaryPhoneeditText5))
                .setText(Strings.nullToEmpty(address.getPrimaryPhone()));
        ((EditText) dialog.findViewById(R.id.secondaryPhoneeditText6))
                .setText(Strings.nullToEmpty(address.getSecondaryPhone()));

        dialog.show();

        Spinner spinner = dialog.findViewById(R.id.citiesspinner);

        spinner.setAdapter(new ArrayAdapter<>(OTCDeliveryActivity.this,
                R.layout.spinner_textview,
                counties));

        // Preselects the first county whose name equals the stored country name; with no match,
        // the spinner stays on its first item.
        for (int i = 0; i < counties.size(); i++) {
            County county = counties.get(i);
            // Null county names are skipped so equals is never called on null.
            if (county.name != null && (county.name.equals(address.getBeneficiaryAddress().getCountryName()))) {
                spinner.setSelection(i);
                break;
            }
        }

        EditText primaryPhoneEditText = dialog.findViewById(R.id.primaryPhoneeditText5);
        primaryPhoneEditText.addTextChangedListener(new PhoneNumberTextWatcher(primaryPhoneEditText));
        EditText secondaryPhoneEditText = dialog.findViewById(R.id.secondaryPhoneeditText6);
        secondaryPhoneEditText.addTextChangedListener(new PhoneNumberTextWatcher(secondaryPhoneEditText));

        dialog.findViewById(R.id.saveAddressbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strAddress1 = ((EditText) dialog.findViewById(R.id.address1editText)).getText().toString();
                String strZipCode = ((EditText) dialog.findViewById(R.id.zipCodeeditText4)).getText().toString();
                String strPrimaryPhone = ((EditText) dialog.findViewById(R.id.primaryPhoneeditText5)).getText().toString();

                // TextUtils.isEmpty treats both null and "" as empty; whitespace-only text passes.
                if (TextUtils.isEmpty(strAddress1)) {
                    UIHelper.promptMessage(getString(R.string.invalid_information),
                            getString(R.string.address_required),
                            OTCDeliveryActivity.this, null);
                } else if (TextUtils.isEmpty(strZipCode)) {
                    UIHelper.promptMessage(getString(R.string.invalid_information),
                            getString(R.string.zipcode_required),
                            OTCDeliveryActivity.this, null);
                } else if (TextUtils.isEmpty(strPrimaryPhone)) {
                    UIHelper.promptMessage(getString(R.string.invalid_information),
                            getString(R.string.primary_phone_required),
                            OTCDeliveryActivity.this, null);
                } else {
                    // saveAddress reads the fields before dismiss runs, and dismiss then fires the
                    // listener below.
                    saveAddress(dialog);
                    dialog.dismiss();
                }
            }
        });

        // This also runs when the member closes the dialog without saving.
        dialog.setOnDismissListener(dismissedDialog -> {
            // Keep the edited address selected while it still has an address
            if (otcOrder.getPrimaryDeliveryInfo().getBeneficiaryAddress() != null)
                selectAddressAt(addressIndex);
        });
    }

    /**
     * Adapter callback when a row is tapped; it keeps the order's primary delivery info in step
     * with the selected row.
     */
    @Override
    public void selectAddressAt(int position) {
        // Only the upper bound is checked; positions past the end are ignored.
        if (position < mAdapter.getItemCount()) {
            mAdapter.selectAddressItemAt(position);
            // Read back from the adapter so the order holds exactly the object the adapter marks
            // as selected.
            otcOrder.setPrimaryDeliveryInfo(mAdapter.getSelectedAddress());
            rv_addresses.scrollToPosition(position);
        }
    }

    /**
     * Adapter callback for a row's edit button.
     */
    @Override
    public void editBtnClickedForAddressAt(int position) {
        addFirebaseAnalitycsEvent("otc_edit_address");
        // Makes the tapped row's object the primary delivery info, so the dialog edits and saves
        // that address.
        otcOrder.setPrimaryDeliveryInfo(mAdapter.getOTCAddressAt(position));
        // The row position doubles as the dialog index, so row 0 keeps the default heading.
        setUpEditAddressDialog(position);
    }
}
