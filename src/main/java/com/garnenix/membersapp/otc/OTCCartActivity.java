/*
 * Shows the shopping cart of the shared User's OTC order and lets the member empty it or go to
 * checkout, while keeping the total, the checkout button and the out-of-stock warning in step with
 * the cart. onCreate wires the buttons and the list, and for catalogs other than OTC it hides the
 * balance and centers the cart amount. onResume registers a balance receiver, starts a balance
 * fetch, shows any cached balance and calls refresh. refresh recomputes the order total and then
 * updates the button state and the warning. The cart adapter calls back into refreshCartMainViews
 * and refreshViewAt after changes.
 */
package com.garnenix.membersapp.otc;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.ATuMesaPlaceOrderActivity;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.AdapterItem;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.OTCCartAdapter;
import com.garnenix.membersapp.components.OTCCatalogAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.model.OTCCatalogBalance;
import com.garnenix.membersapp.model.OTCOrder;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

public class OTCCartActivity extends MMMActivity
        implements OTCCartAdapter.OTCCartAdapterCallback, OTCCatalogAdapter.AdapterCallback {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private OTCCartAdapter mAdapter;
    private Button btnCheckOut;
    public TextView tv_out_of_stock;
    /**
     * Holds the last balance list parsed from the broadcast.
     */
    List<OTCCatalogBalance> otcBalance;
    public TextView tv_balance;
    /**
     * US symbols make amounts always use a dot decimal and comma grouping, whatever the device
     * locale, so 1234.5 shows as "1,234.50".
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    DecimalFormat decim = new DecimalFormat("#,##0.00", symbols);
    /**
     * Ensures that only one error dialog is open at a time. It is set when a dialog opens and
     * cleared when that dialog is dismissed.
     */
    private boolean errorShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_cart);

        tv_out_of_stock = findViewById(R.id.tv_out_of_stock);
        btnCheckOut = findViewById(R.id.btn_checkout);
        Button btnContinueShopping = findViewById(R.id.btn_continue_shopping);

        // The total is shown here only when an order with a total exists. onResume's refresh
        // recomputes it and writes the same views again.
        if (User.getInstance().getOtcOrder() != null && User.getInstance().getOtcOrder().getTotal() != null) {
            btnCheckOut.setText(getString(R.string.otc_checkout) + " " + "($" + decim.format(User.getInstance().getOtcOrder().getTotal()) +
                    ")");

            final TextView tvCartTotal = findViewById(R.id.tvCart);
            tvCartTotal.setText("$" +
                    decim.format(User.getInstance().getOtcOrder().getTotal()));

            btnCheckOut.setText(
                    getString(R.string.otc_checkout) + " " + "($" + decim.format(User.getInstance().getOtcOrder().getTotal()) +
                    ")");
        }

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                User.resetPaymentMethod(User.getInstance());

                Intent intent = new Intent(v.getContext(), OTCDeliveryActivity.class);

                ((App) getApplicationContext()).getDefaultTracker()
                        .logEvent(OTCMainActivity.selectedCatalog ==
                                OTCMainActivity.MembersCatalogs.OTC_CATALOG ? "otc_checkout" :
                                "a_tu_mesa_checkout", null);
                // Started for a result so that onActivityResult can close this screen when
                // checkout reports a return to home. The analytics event name above depends on
                // which catalog is selected.
                startActivityForResult(intent, ATuMesaPlaceOrderActivity.SubmitOrderRequestCode);
            }
        });

        // Checkout starts enabled only for a non-empty cart. setCheckoutBtn later also requires
        // that no cart item be out of stock.
        boolean canEnableCheckoutButton =
                User.getInstance().getOtcOrder() != null && User.getInstance().getOtcOrder().getItemsInCart() != null && !User.getInstance().getOtcOrder().getItemsInCart().isEmpty();

        btnCheckOut.setEnabled(canEnableCheckoutButton);
        // A null cart list is an empty cart, as in OTCCatalogActivity, so the list, the checkout
        // checks and the total can read it.
        if (User.getInstance().getOtcOrder() != null && User.getInstance().getOtcOrder().getItemsInCart() == null) {
            User.getInstance().getOtcOrder().setItemsInCart(new ArrayList<CatalogItem>());
        }

        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.rv_otc_cart);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);


        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


        mAdapter = new OTCCartAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // For catalogs other than OTC, the balance labels are hidden, and the cart total and its
        // label are pinned to both parent edges with a 0.5 bias, which centers them.
        if (OTCMainActivity.selectedCatalog != OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
            findViewById(R.id.tv_available_balance).setVisibility(View.GONE);
            findViewById(R.id.tv_available).setVisibility(View.GONE);

            ConstraintLayout cl_amountsHeader = findViewById(R.id.cl_amountsHeader);

            ConstraintSet set = new ConstraintSet();
            set.clone(cl_amountsHeader);

            set.connect(R.id.tvCart, ConstraintSet.START, ConstraintSet.PARENT_ID,
                    ConstraintSet.START, 0);
            set.connect(R.id.tvCart, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                    0);

            set.connect(R.id.tv_in_cart, ConstraintSet.START, ConstraintSet.PARENT_ID,
                    ConstraintSet.START, 0);
            set.connect(R.id.tv_in_cart, ConstraintSet.END, ConstraintSet.PARENT_ID,
                    ConstraintSet.END, 0);

            set.setHorizontalBias(R.id.tv_in_cart, 0.5f);
            set.setHorizontalBias(R.id.tvCart, 0.5f);
            set.applyTo(cl_amountsHeader);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.otc_menu_remove, menu);
        menu.findItem(R.id.otc_remove_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                final AlertDialog dialog = new AlertDialog.Builder(OTCCartActivity.this).create();
                dialog.setTitle(getString(R.string.otc_remove));
                dialog.setMessage(getString(R.string.otc_remove_all));

                // "No" sits on the neutral button and "Yes" on the negative button.
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.language_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.language_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                OTCOrder otcOrder = User.getInstance().getOtcOrder();
                                // Empties the cart and zeroes the total on the shared User order,
                                // so the change outlasts this screen. The views are updated, and
                                // then the screen finishes.
                                otcOrder.setItemsInCart(new ArrayList<CatalogItem>());
                                otcOrder.setTotal(BigDecimal.ZERO);

                                btnCheckOut = findViewById(R.id.btn_checkout);
                                btnCheckOut.setText(getString(R.string.otc_checkout) + " " + "($" + decim.format(User.getInstance().getOtcOrder().getTotal()) +
                                        ")");

                                TextView tvCartTotal = findViewById(R.id.tvCart);
                                tvCartTotal.setText("$" +
                                        decim.format(User.getInstance().getOtcOrder().getTotal()));
                                mAdapter.clearList();
                                finish();

                                ((App) getApplicationContext()).getDefaultTracker()
                                        .logEvent("otc_remove_all", null);

                            }
                        });

                dialog.show();

                // Returning false leaves the menu item unconsumed, so normal menu handling still
                // runs.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ATuMesaPlaceOrderActivity.SubmitOrderRequestCode) {
            // Passes the same result up to this screen's caller before finishing, so the caller
            // can also return home.
            if (resultCode == ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome) {
                setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAdapter.setCallback(this);
        mAdapter.notifyDataSetChanged();

        // The receiver is not exported, so only broadcasts from inside the app reach it. It is
        // unregistered in onPause, and the two calls must stay paired.
        ContextCompat.registerReceiver(this, otcBalanceReceiver,
                new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getOTCBalance"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        setCheckoutBtn();

        tv_balance = findViewById(R.id.tv_available_balance);

        // In caregiver read-only mode the balance is fetched for the viewed member profile.
        // Otherwise it is fetched for the user's own protected id.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionGetOTCBalance(getApplicationContext(),
                    CaregiverManager.getInstance().getMemberProfileId());
        } else {
            MMMIntentService.startActionGetOTCBalance(getApplicationContext(),
                    User.getInstance().getBeneficiaryProtectedId());
        }

        // Shows the cached first balance at once. The receiver overwrites it when the fresh fetch
        // arrives. A member with no balance records has an empty list.
        if (User.getInstance().getOtcCatalogBalance() != null && !User.getInstance().getOtcCatalogBalance().isEmpty() &&
                (User.getInstance().getOtcCatalogBalance().get(0).getBalance() != null)) {
            tv_balance.setText("$ " +
                    decim.format(User.getInstance().getOtcCatalogBalance().get(0).getBalance()));

        }
        // Recomputes the total and resets the button state after the cart may have changed on
        // another screen.
        refresh();
    }

    /**
     * The order and its cart list must not be null here. onCreate replaces a null list with an
     * empty one before this runs from onResume.
     */
    private void setCheckoutBtn() {
        final List<CatalogItem> outOfStock = StreamSupport.stream(User.getInstance().getOtcOrder().getItemsInCart())
                .filter(CatalogItem::isOutOfStock).collect(Collectors.toList());
        // As in onCreate, an empty cart cannot be checked out either.
        btnCheckOut.setEnabled(outOfStock.isEmpty() && !User.getInstance().getOtcOrder().getItemsInCart().isEmpty());
        updateOutOfStockWarning();
    }

    /**
     * When there is no order or cart list, the warning keeps its current visibility.
     */
    private void updateOutOfStockWarning() {

        OTCOrder order = User.getInstance().getOtcOrder();

        if (order != null && order.getItemsInCart() != null) {
            boolean isOut = StreamSupport.stream(order.getItemsInCart())
                    .anyMatch(CatalogItem::isOutOfStock);

            if (isOut) {
                tv_out_of_stock.setVisibility(View.VISIBLE);
            } else {
                tv_out_of_stock.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balance broadcasts that arrive while the screen is paused are not delivered here.
        unregisterReceiver(otcBalanceReceiver);
    }

    private final BroadcastReceiver otcBalanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "balances" extra makes Gson return null, so the balance text stays
            // unchanged.
            String json = intent.getStringExtra("balances");
            Gson gson = new Gson();
            Type type = new TypeToken<List<OTCCatalogBalance>>() {
            }.getType();

            otcBalance = gson.fromJson(json, type);

            if (otcBalance != null && !otcBalance.isEmpty() && otcBalance.get(0) != null
                    && otcBalance.get(0).getBalance() != null) {
                tv_balance = findViewById(R.id.tv_available_balance);
                // Only the first balance entry is shown, which matches the cached value that
                // onResume shows.
                tv_balance.setText("$ " + decim.format(otcBalance.get(0).getBalance()));

            }
        }
    };

    /**
     * Recomputes the order total, writes it to the cart label and the checkout button, and then
     * re-evaluates whether checkout is allowed. For a total of 12.5 the label reads "$12.50" and
     * the button reads the checkout string followed by "($12.50)".
     */
    public void refresh() {
        final OTCOrder otcOrder = User.getInstance().getOtcOrder();

        otcOrder.calculateTotal();

        final TextView tvCartTotal = findViewById(R.id.tvCart);
        tvCartTotal.setText(String.format(Locale.getDefault(), "$%s", decim.format(otcOrder.getTotal())));

        final Button btnCheckout = findViewById(R.id.btn_checkout);
        btnCheckout.setText(
                String.format(Locale.getDefault(), "%s ($%s)", getString(R.string.otc_checkout), decim.format(otcOrder.getTotal())));

        setCheckoutBtn();
    }

    @Override
    public void refreshCartMainViews() {
        refresh();
    }

    @Override
    public void refreshViewAt(final int position, final String errorMsg) {
        refresh();

        if (errorMsg != null && !errorShowing) {
            errorShowing = true;
            // Posting the redraw defers it to the view's message queue instead of running it
            // inside the current adapter callback.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(position);
                }
            });

            UIHelper.promptMessage(getString(R.string.error), TextUtils.isEmpty(errorMsg) ? "" : errorMsg, this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    errorShowing = false;
                }
            });
        }
    }

    /**
     * Left empty: this screen takes no action on the catalog adapter's callbacks.
     */
    @Override
    public void itemAdded(AdapterItem item, ImageView icon) {

    }

    @Override
    public void itemSelected(CatalogItem item) {

    }
}
