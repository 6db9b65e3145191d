/*
 * Displays one placed order read-only: status, number, date, item count, delivery address, money
 * summary and one row per cart item. getInstance stores the order in the arguments Bundle, and
 * onCreate reads it back. onViewCreated then fills the inflated layout through setOrderUI, which
 * finishes by calling setOrderItemsUI. The layout's complete-order button and payment-method
 * section are hidden here.
 */
package com.garnenix.membersapp.otc.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.otc.OTCMainActivity;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

public class OTCOrderDetailFragment extends Fragment {

    private static final String completeOrderModeKey = "completeOrderMode'";
    /**
     * The order is passed in the arguments Bundle and read into this field by onCreate, so each
     * instance, a recreated one too, shows its own order.
     */
    private OTCOrder order;


    /**
     * The order must be Serializable to go into the Bundle, which the system keeps when it
     * recreates the fragment.
     */
    public static OTCOrderDetailFragment getInstance(OTCOrder otcOrder) {
        Bundle args = new Bundle();
        args.putSerializable("order", otcOrder);
        OTCOrderDetailFragment fragment = new OTCOrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item acts as back. With an empty back stack the whole activity finishes;
        // otherwise the previous fragment returns, as when this screen was opened from the order
        // list, which adds its transaction to the back stack. Returning true marks the item
        // handled.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        order = (OTCOrder) args.getSerializable("order");
        // Without this the fragment would not receive onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otc_order_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setOrderUI reads getView(), which is only non-null after onCreateView has returned, so
        // it cannot run from onCreate.
        setOrderUI();
    }

    private void setOrderUI() {
        View view = getView();

        // Status
        int statusId = Integer.parseInt(order.getOrderStatus());
        // The status arrives as a numeric string; a non-numeric value makes parseInt throw
        // NumberFormatException. getStatusName maps the number to a string resource id, which
        // setText(int) resolves.
        int statusReference = OTCMainActivity.getStatusName(statusId);
        TextView tv = view.findViewById(R.id.statusDetailtextView45);
        tv.setText(statusReference);

        tv = view.findViewById(R.id.orderNumDetailtextView43);
        tv.setText(order.getOrderNumber());

        tv = view.findViewById(R.id.orderDateDetailtextView44);
        tv.setText(UIHelper.maskDateWithFormat(order.getIssueDate().toDate(), OTCMainActivity.DATE_PATTERN));

        tv = view.findViewById(R.id.orderItemsDetailtextView46);
        tv.setText(String.valueOf(order.getItemsInCartCount()));

        tv = view.findViewById(R.id.orderAddr1DetailtextView48);
        tv.setText(order.getPrimaryDeliveryInfo().getBeneficiaryAddress().getAddressLine1());

        // A null or empty second address line hides its view, so no blank row is left in the
        // address block.
        if (TextUtils.isEmpty(order.getPrimaryDeliveryInfo().getBeneficiaryAddress().getAddressLine2())) {
            view.findViewById(R.id.orderAddr2DetailtextView49).setVisibility(View.GONE);
        } else {
            tv = view.findViewById(R.id.orderAddr2DetailtextView49);
            tv.setText(order.getPrimaryDeliveryInfo().getBeneficiaryAddress().getAddressLine2());
        }

        tv = view.findViewById(R.id.stateDetailtextView51);
        tv.setText(order.getPrimaryDeliveryInfo().getBeneficiaryAddress().getStateName());

        tv = view.findViewById(R.id.zipDetailtextView52);
        tv.setText(order.getPrimaryDeliveryInfo().getBeneficiaryAddress().getZipCode());

        tv = view.findViewById(R.id.cityDetailtextView50);
        tv.setText(order.getPrimaryDeliveryInfo().getBeneficiaryAddress().getCountryName());

        // Show order summary
        TextView tvTotal = view.findViewById(R.id.tv_total);
        tvTotal.setText(UIHelper.getCurrencyFormat(order.getTotal()));

        BigDecimal tax = order.getTaxAmount();
        BigDecimal subTotal = order.getSubtotalAmount();
        BigDecimal total = order.getTotal();
        BigDecimal municipalityTax = order.getTaxAmountMun();

        TextView tvSubtotal = view.findViewById(R.id.tv_subtotal);
        tvSubtotal.setText(UIHelper.getCurrencyFormat(subTotal));

        TextView tvTax = view.findViewById(R.id.tv_tax);
        tvTax.setText(UIHelper.getCurrencyFormat(tax));

        TextView tvTaxMun = view.findViewById(R.id.tv_municipal_tax);
        tvTaxMun.setText(UIHelper.getCurrencyFormat(municipalityTax));

        TextView tvTotalValue = view.findViewById(R.id.tv_total);
        tvTotalValue.setText(UIHelper.getCurrencyFormat(total));

        // Both are hidden because this screen only views an order that has already been placed.
        Button completeOrderBtn = view.findViewById(R.id.btn_complete_order);
        completeOrderBtn.setVisibility(View.GONE);

        View paymentMethodSelectionLayout = view.findViewById(R.id.ll_payment_method_selection);
        paymentMethodSelectionLayout.setVisibility(View.GONE);

        setOrderItemsUI();
    }



    private void setOrderItemsUI(){
        // Rows are appended to this container, which comes empty from the freshly inflated layout,
        // so one row per cart item appears.
        LinearLayout ll = getView().findViewById(R.id.orderItemsLinearLayout);

        // Add items to member UI
        for (CatalogItem item : order.getItemsInCart()) {
            View rowView = View.inflate(getActivity(), R.layout.item_otc_orderitem, null);
            // Name
            TextView textView = rowView.findViewById(R.id.itemNameTextview);
            String desc = String.format("%s - %s", item.getItemCode(), item.getName());
            textView.setText(desc);

            // Price
            BigDecimal itemQty = BigDecimal.valueOf(item.getQuantity());
            // The row price is unit MSRP times quantity in BigDecimal, so no binary rounding
            // occurs: 4.50 * 3 = 13.50.
            BigDecimal itemQtyAmount = item.getMsrp().multiply(itemQty);

            textView = rowView.findViewById(R.id.itemQtytextView54);
            textView.setText(String.valueOf(item.getQuantity()));

            textView = rowView.findViewById(R.id.itemPriceTextView);
            textView.setText(UIHelper.getCurrencyFormat(itemQtyAmount));

            // Image
            ImageView itemImage = rowView.findViewById(R.id.imgItemImageView);
            // Picasso loads the image asynchronously, so the row is added and shown before its
            // picture arrives.
            Picasso.get()
                    .load(item.getImageUrl())
                    .into(itemImage);
            ll.addView(rowView);

        }


    }
}
