/*
 * Shows the review screen for the cart held by the User singleton: delivery address, item rows,
 * amounts and the chosen payment method. The user can submit the order only once a method is
 * picked. Each time the screen resumes, it redraws the payment selection and asks the server to
 * recompute the amounts for that method. Submitting shows a disclaimer and then posts the order.
 * The server's answer either opens the pin pad activity, opens an external checkout URL, or
 * carries a message and a validity flag. Paths that end the order reset it and finish with a
 * result code that callers use to return home; the pin pad's identical code is passed up the
 * chain.
 */
package com.garnenix.membersapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.SubmitOTCOrder;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderModel;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderResponseModel;
import com.garnenix.membersapp.components.OrderDetailPaymentRequestModel;
import com.garnenix.membersapp.components.OrderDetailPaymentResponseModel;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.network.RestAPIClient;
import com.garnenix.membersapp.wallet.CreditCard;
import com.garnenix.membersapp.wallet.ListWalletActivity;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ATuMesaPlaceOrderActivity extends MMMActivity {

    /**
     * Request code for the pin pad launch; onActivityResult acts only on replies tagged with it.
     */
    public static final int SubmitOrderRequestCode = 1001;
    /**
     * Result code set whenever an order ends here or in the pin pad; 1000 differs from RESULT_OK
     * (-1) and RESULT_CANCELED (0), so a caller can tell it apart from a plain back press.
     */
    public static final int SubmitOrderResultBackToATuMesaHome = 1000;

    /**
     * Converted once from the cart in onCreate and reused by placeOrder and getOrderDetail, so
     * cart changes made after onCreate are not reflected in it.
     */
    private SubmitOTCOrder submitOTCOrder;
    /**
     * Created lazily by showProgressDialog and reused for every later request.
     */
    private ProgressDialog progressDialog;

    private Button completeOrderBtn,
            selectPaymentBtn;
    private LinearLayout selectedMethodLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_otc_order_detail);

        OTCOrder orderInfo;

        // The cart lives in the User singleton; this screen reads it and resets it only when an
        // order ends.
        orderInfo = User.getInstance().getOtcOrder();

        //hide fields to display that we are not interested in (To reuse card layout from otc catalog fragment)
        findViewById(R.id.statusDetailtextView45).setVisibility(View.GONE);
        findViewById(R.id.textView40).setVisibility(View.GONE);
        findViewById(R.id.textView38).setVisibility(View.GONE);
        findViewById(R.id.orderNumDetailtextView43).setVisibility(View.GONE);
        findViewById(R.id.orderDateDetailtextView44).setVisibility(View.GONE);
        findViewById(R.id.textView39).setVisibility(View.GONE);


        //populate every field with the order information:
        TextView txtOrderItems = findViewById(R.id.orderItemsDetailtextView46);
        txtOrderItems.setText(orderInfo.getItemsInCartCount());

        //Get address information
        Beneficiary.Address address = orderInfo.getPrimaryDeliveryInfo().getBeneficiaryAddress();

        TextView txtOrderAddress1 = findViewById(R.id.orderAddr1DetailtextView48);
        txtOrderAddress1.setText(address.getAddressLine1());

        TextView txtOrderAddress2 = findViewById(R.id.orderAddr2DetailtextView49);
        txtOrderAddress2.setText(address.getAddressLine2());

        TextView txtOrderState = findViewById(R.id.stateDetailtextView51);
        txtOrderState.setText(address.getStateName());

        TextView txtOrderZip = findViewById(R.id.zipDetailtextView52);
        txtOrderZip.setText(address.getZipCode());

        TextView txtOrderCity = findViewById(R.id.cityDetailtextView50);
        txtOrderCity.setText(address.getCountryName());

        TextView txtOrderTotal = findViewById(R.id.tv_total);
        txtOrderTotal.setText(UIHelper.getCurrencyFormat(orderInfo.getTotal()));

        // These cart amounts are only a first display; getOrderDetail, run from onResume,
        // overwrites the same four fields with server-computed values.
        BigDecimal orderTax = orderInfo.getTaxAmount();
        BigDecimal orderTaxMun = orderInfo.getTaxAmountMun();
        BigDecimal orderSubtotal = orderInfo.getSubtotalAmount();
        BigDecimal orderTotalAmount = orderInfo.getTotal();

        ((TextView)findViewById(R.id.tv_subtotal)).setText(UIHelper.getCurrencyFormat(orderSubtotal));
        ((TextView) findViewById(R.id.tv_tax)).setText(UIHelper.getCurrencyFormat(orderTax));
        ((TextView) findViewById(R.id.tv_municipal_tax)).setText(UIHelper.getCurrencyFormat(orderTaxMun));
        ((TextView) findViewById(R.id.tv_total)).setText(UIHelper.getCurrencyFormat(orderTotalAmount));

        //Button disabled until we pick a payment method
        completeOrderBtn = findViewById(R.id.btn_complete_order);
        completeOrderBtn.setVisibility(View.VISIBLE);
        completeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not cancelable, so only the two buttons close it; the submit button dismisses
                // the dialog first and then calls placeOrder.
                final AlertDialog alertDialog = new AlertDialog.Builder(ATuMesaPlaceOrderActivity.this)
                        .setMessage(getString(R.string.disclaimer_in_person_receiver_required))
                        .setCancelable(false)
                        .setTitle(getString(R.string.disclaimer_title))
                        .setPositiveButton(getString(R.string.a_tu_mesa_submit_order),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        placeOrder();
                                    }
                                })
                        .setNegativeButton(getString(R.string.a_tu_mesa_cancel_order), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();


            }
        });

        // refreshPaymentSelection later decides whether the select button or the selected-method
        // row is visible inside this area.
        findViewById(R.id.ll_payment_method_selection).setVisibility(View.VISIBLE);
        selectPaymentBtn = findViewById(R.id.btn_select_payment_method);
        selectedMethodLayout = findViewById(R.id.ll_selected_method);


        // Set at the end of onCreate; onResume always runs after onCreate, so getOrderDetail never
        // sees it unset.
        submitOTCOrder = OTCOrder.convertToSubmitOTCOrder(User.getInstance().getOtcOrder());
        setOrderItemsUI(orderInfo);
    }

    private void placeOrder(){

        showProgressDialog();

        ATuMesaSubmitOrderModel order = new ATuMesaSubmitOrderModel(submitOTCOrder);

        RestApiClientInt<ATuMesaSubmitOrderResponseModel> apiClientInt = new RestApiClientInt<ATuMesaSubmitOrderResponseModel>() {
            @Override
            public void response(ATuMesaSubmitOrderResponseModel model) {
                //check model is what we are expecting
                if (model != null){
                    // The pin pad URL wins over the checkout URL; only when both are empty do the
                    // message and isValid flag decide the outcome.
                    if (!TextUtils.isEmpty(model.urlPinPad)){
                        //redirect to Pin Pad Activity
                        redirectToPinPad(model);
                    }
                    else if (!TextUtils.isEmpty(model.urlCheckOut)){
                        redirectToExternalCheckout(model);
                    }
                    else{
                        hideProgressDialog(model.responseTitle, model.responseDescription, model.isValid);
                    }
                }
                else{
                    // A null answer counts as a generic failure, and the user stays on this screen
                    // after dismissing the message.
                    hideProgressDialog(getString(R.string.error_generic_title), getString(R.string.error_generic_message), false);
                }
            }

            @Override
            public void failure() {
                hideProgressDialog(getString(R.string.error_generic_title), getString(R.string.error_generic_message), false);
            }

            @Override
            public void failure(ATuMesaSubmitOrderResponseModel model) {
                failure();
            }
        };

        RestAPIClient apiClient = new RestAPIClient(apiClientInt, ATuMesaPlaceOrderActivity.this);

        apiClient.submitATuMesaOrder(order);
    }

    private void redirectToExternalCheckout(ATuMesaSubmitOrderResponseModel model){
        // Passing no message and false only dismisses the progress dialog; nothing finishes yet.
        hideProgressDialog(null, null, false);

        // Opens the checkout URL outside the app and queues a disclaimer; dismissing it resets the
        // order and finishes with the home result, and no payment outcome is read here.
        UIHelper.redirectToExternalURL(this, model.urlCheckOut);

        UIHelper.promptMessage(getString(R.string.disclaimer_title),
                getString(R.string.a_tu_mesa_ath_payment_disclaimer), this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                User.resetOrder(User.getInstance());

                hideProgressDialog(null, null, false);

                setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);

                finish();
            }
        });

    }

    /**
     * Sends the single converted order plus the cart's payment method, which may be null, to
     * recompute taxes and totals, and redraws the amount fields from the response. Because
     * onResume calls it, it runs on first display and again after returning from the wallet.
     */
    private void getOrderDetail(){

        CreditCard wallet = User.getInstance().getOtcOrder().getPaymentMethod();

        ArrayList<SubmitOTCOrder> submitOrderList = new ArrayList<>();
        submitOrderList.add(submitOTCOrder);

        OrderDetailPaymentRequestModel orderDetail = new OrderDetailPaymentRequestModel(submitOrderList, wallet);
        RestApiClientInt<OrderDetailPaymentResponseModel> apiClientInt = new RestApiClientInt<OrderDetailPaymentResponseModel>() {
            @Override
            public void response(OrderDetailPaymentResponseModel model) {
                // No progress dialog was shown for this request; with a null message this call
                // only dismisses one if it happens to be showing.
                hideProgressDialog(null, null, false);

                refreshTaxFields(model);
            }

            @Override
            public void failure() {
                hideProgressDialog(getString(R.string.error_generic_title), getString(R.string.error_generic_message), false);
            }

            @Override
            public void failure(OrderDetailPaymentResponseModel model) {
                failure();
            }
        };

        RestAPIClient apiClient = new RestAPIClient(apiClientInt, this);

        apiClient.getOrderDetail(orderDetail);

    }

    /**
     * Formats the four server-computed amounts into the same views that onCreate first filled from
     * the cart.
     */
    private void refreshTaxFields(OrderDetailPaymentResponseModel model){
        ((TextView)findViewById(R.id.tv_subtotal)).setText(UIHelper.getCurrencyFormat(model.subTotalAmount));

        ((TextView)findViewById(R.id.tv_tax)).setText(UIHelper.getCurrencyFormat(model.taxAmount));

        ((TextView)findViewById(R.id.tv_municipal_tax)).setText(UIHelper.getCurrencyFormat(model.taxAmountMun));

        ((TextView)findViewById(R.id.tv_total)).setText(UIHelper.getCurrencyFormat(model.totalAmount));
    }

    private void redirectToPinPad(ATuMesaSubmitOrderResponseModel model){
        // The progress dialog is dismissed before launching; the outcome comes back through
        // onActivityResult.
        hideProgressDialog(null, null, false);

        Intent intent = new Intent(ATuMesaPlaceOrderActivity.this, ATuMesaPinPadActivity.class);
        // The whole response model travels as a serializable extra; the pin pad reads urlPinPad
        // and trxID from it.
        intent.putExtra(ATuMesaPinPadActivity.ATuMesaSubmitOrderResponseModelKey, model);
        startActivityForResult(intent, ATuMesaPlaceOrderActivity.SubmitOrderRequestCode);
    }

    private void showProgressDialog(){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        else
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Unlike the pin pad version, a failure message leaves this activity open after dismissal so
     * the order can be submitted again; an empty title or body combined with success finishes at
     * once.
     */
    private void hideProgressDialog(String msgTitle, String msgBody, final boolean orderSuccess){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if (TextUtils.isEmpty(msgTitle) || TextUtils.isEmpty(msgBody)) {
            if (orderSuccess){
                onOrderSubmitSuccess();
            }
            return;
        }

        UIHelper.promptMessage(msgTitle, msgBody, this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (orderSuccess){
                    onOrderSubmitSuccess();
                }
            }
        });
    }

    private void onOrderSubmitSuccess(){
        // The analytics event name depends on whether the User singleton is in caregiver mode.
        if (User.getInstance().isCaregiverATuMesaMode()) {
            addFirebaseAnalitycsEvent("a_tu_mesa_complete_order_caregiver_for_beneficiary");
        }
        else addFirebaseAnalitycsEvent("a_tu_mesa_complete_order");

        // Clears the cart in the User singleton before the result is set and the activity
        // finishes.
        User.resetOrder(User.getInstance());

        setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The selection is redrawn first, then amounts are requested for that same method.
        refreshPaymentSelection();
        //refresh taxes on payment method selected
        getOrderDetail();
    }

    /**
     * Reads the method fresh from the cart each time, so a choice made in the wallet activity
     * shows up on return.
     */
    private void refreshPaymentSelection(){
        CreditCard selectedPaymentMethod = User.getInstance().getOtcOrder().getPaymentMethod();

        if (selectedPaymentMethod != null) {

            completeOrderBtn.setEnabled(true);
            completeOrderBtn.setClickable(true);

            // There are three display cases: Tarjeta de la Familia hides the expiration and shows
            // a fixed label and logo; FlexiCard puts its label in the expiration slot; other cards
            // show expiration, last four digits and a logo looked up by name.
            if (selectedPaymentMethod.isTarjetaDeLaFamilia()) {

                findViewById(R.id.tv_expiration_date).setVisibility(View.GONE);

                ((TextView)findViewById(R.id.tv_last_digits_card)).setText(R.string.tarjeta_familia);

                ((ImageView) findViewById(R.id.iv_card_logo)).setImageResource(R.drawable.tarjeta_familia_logo);
            }
            else{
                if (selectedPaymentMethod.isFlexiCard()) {

                    ((TextView)findViewById(R.id.tv_expiration_date)).setText(R.string.flexicard);

                    findViewById(R.id.tv_expiration_date).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.tv_expiration_date).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_expiration_date)).setText(selectedPaymentMethod.getExpCreditCard());
                }

                ((TextView)findViewById(R.id.tv_last_digits_card)).setText(selectedPaymentMethod.getLastFourDigitsCreditCard());

                // getIdentifier maps the card's image name to a drawable id in this package and
                // yields 0 when no drawable has that name.
                int imgCard = getResources().getIdentifier(selectedPaymentMethod.getImgCreditCard(), "drawable", getPackageName());
                ((ImageView) findViewById(R.id.iv_card_logo)).setImageResource(imgCard);
            }

            selectPaymentBtn.setVisibility(View.GONE);

            selectedMethodLayout.setVisibility(View.VISIBLE);
            // Tapping the selected-method row reopens the wallet so the method can be changed.
            selectedMethodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToWalletActivity();
                }
            });
        }
        else {

            // Without a payment method the complete button is both disabled and unclickable.
            completeOrderBtn.setEnabled(false);
            completeOrderBtn.setClickable(false);

            selectedMethodLayout.setVisibility(View.GONE);

            //display button to redirect to wallet activity and pick a payment method
            selectPaymentBtn.setVisibility(View.VISIBLE);
            selectPaymentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToWalletActivity();
                }
            });
        }
    }

    private void goToWalletActivity(){
        Intent intent = new Intent(ATuMesaPlaceOrderActivity.this, ListWalletActivity.class);
        intent.putExtra("PaymentSelectionMode", true);
        // Started without a result; the chosen method is picked up from the cart in onResume.
        startActivity(intent);
    }

    /**
     * Appends one inflated row per cart item. It is called once from onCreate, so rows are not
     * rebuilt on resume.
     */
    private void setOrderItemsUI (OTCOrder currentOrder) {
        LinearLayout ll = findViewById(R.id.orderItemsLinearLayout);

        // Loop through the order items and display them in the list
        for (CatalogItem currentOrderItem : currentOrder.getItemsInCart ()) {
            // Inflate the order item layout
            View itemLayout = View.inflate (this, R.layout.item_otc_orderitem, null);

            // Set Item Name
            TextView itemNameTextView = itemLayout.findViewById (R.id.itemNameTextview);
            // Each row's title reads as the item code and name joined by " - ".
            itemNameTextView.setText(String.format("%s - %s", currentOrderItem.getItemCode(), currentOrderItem.getName()));

            // The unit MSRP is shown as is, not multiplied by quantity: quantity 3 at 2.50 shows
            // the 2.50 amount.
            BigDecimal itemCost = currentOrderItem.getMsrp();

            // Set Item Quantity
            TextView itemQtyTextView = itemLayout.findViewById (R.id.itemQtytextView54);
            itemQtyTextView.setText (String.valueOf (currentOrderItem.getQuantity ()));

            // Set Item Cost
            TextView itemCostTextView = itemLayout.findViewById (R.id.itemPriceTextView);
            itemCostTextView.setText (UIHelper.getCurrencyFormat(itemCost));


            // Set Item Image
            ImageView itemImg = itemLayout.findViewById (R.id.imgItemImageView);
            // Picasso loads the image asynchronously and fills the view when it arrives.
            Picasso.get().load(currentOrderItem.getImageUrl()).into(itemImg);

            // Add the item view to the list
            ll.addView (itemLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match; a pin pad that finished after a failure message never set a
        // result, returns RESULT_CANCELED, and leaves this screen open.
        if(requestCode == ATuMesaPlaceOrderActivity.SubmitOrderRequestCode && resultCode == ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome){
            setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);
            finish();
        }

    }
}
