/*
 * TextWatcher that checks a quantity typed into a catalog item's EditText. After each edit it
 * parses the text and reports through the callback: invalid input, a count above stock, an order
 * total above the OTC balance, or a valid value. While a check runs, the watcher detaches itself
 * and clears the callback's flag. Callback code can therefore rewrite the field without starting
 * another check.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.otc.OTCCatalogActivity;
import com.garnenix.membersapp.otc.OTCMainActivity;

import java.math.BigDecimal;
import java.util.Locale;

public class CatalogItemCounterTextWatcher implements TextWatcher {

    /**
     * The callback owns the re-entrancy flag. A check runs only while the flag is true, and the
     * flag is false for the whole time a check is running.
     */
    abstract public static class CatalogItemCounterTextWatcherCallback {

        private boolean validTextChange = true;

        public void enableValidTextChange() {
            this.validTextChange = true;
        }

        public void disableValidTextChange() {
            this.validTextChange = false;
        }

        public boolean isValidTextChange() {
            return this.validTextChange;
        }

        public abstract void onValidTextInput(int value);
        public abstract void onInvalidInput(String message);
        public abstract void onInvalidCountInput(int quantity, String message);
    }

    private final Context context;
    private final EditText editText;
    private final CatalogItem catalogItem;
    private final CatalogItemCounterTextWatcherCallback callback;

    public CatalogItemCounterTextWatcher(Context context, EditText editText, CatalogItem catalogItem, CatalogItemCounterTextWatcherCallback callback) {
        this.context = context;
        this.editText = editText;
        this.callback = callback;
        this.catalogItem = catalogItem;
    }

    public void afterTextChanged(Editable s) {

        // Out-of-stock items ignore all typing, so none of the callbacks fire for them.
        if (!this.callback.isValidTextChange() || this.catalogItem.isOutOfStock()) {
            return;
        }

        this.callback.disableValidTextChange();
        // Callbacks usually set new text on this EditText. Without detaching first, that setText
        // would call afterTextChanged again, recursively.
        this.editText.removeTextChangedListener(this);

        try {
            // Empty text, non-digits or values beyond int range throw NumberFormatException. The
            // catch below reports these as invalid input.
            int enteredValue = Integer.parseInt(s.toString());

            if (enteredValue <= 0) {
                this.callback.onInvalidInput(this.context.getString(R.string.a_tu_mesa_invalid_input));
            } else if (enteredValue > this.catalogItem.getStockQty()) {
                this.callback.onInvalidCountInput(this.catalogItem.getStockQty(), String.format(Locale.getDefault(), this.context.getString(R.string.a_tu_mesa_not_enough_stock), this.catalogItem.getStockQty()));
            } else {

                if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
                    BigDecimal orderTotals = User.getInstance().getOtcOrderTotal();
                    BigDecimal itemPrices = this.catalogItem.getMsrpForQuantity();
                    BigDecimal enteredValuePrice = this.catalogItem.getMsrp().multiply(BigDecimal.valueOf(enteredValue));
                    // The total is recomputed with this item's current line price swapped for the
                    // new quantity. For example, with a total of 20, a current line of 6 (price 3
                    // × 2) and 4 entered: 20 − 6 + 12 = 26.
                    BigDecimal newOrderTotal = orderTotals.subtract(itemPrices).add(enteredValuePrice);
                    BigDecimal balance = new BigDecimal(OTCCatalogActivity.balance);
                    // Continuing the example, a balance of 25 makes 26 too high, so the callback
                    // is asked to fall back to quantity 1. A total equal to the balance is still
                    // valid.
                    if (newOrderTotal.compareTo(balance) > 0)
                        this.callback.onInvalidCountInput(1, context.getResources().getString(R.string.otc_insufficient_balance_desc, UIHelper.getCurrencyFormat(balance)));
                    else this.callback.onValidTextInput(enteredValue);
                } else {
                    this.callback.onValidTextInput(enteredValue);
                }
            }

        } catch (Exception e) {

            // Any exception is caught here, including ones thrown inside the callbacks above.
            // Execution then still reaches the re-attach below.
            this.callback.onInvalidInput(this.context.getString(R.string.a_tu_mesa_invalid_input));
        }

        // The listener is re-attached before the flag is re-enabled, so the edits the callbacks
        // just made are not checked again.
        this.editText.addTextChangedListener(this);
        this.callback.enableValidTextChange();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
