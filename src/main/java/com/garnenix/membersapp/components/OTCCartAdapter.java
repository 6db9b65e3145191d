/*
 * Lists the items of the user's current OTC cart, with name, code or out-of-stock state, unit
 * price, image, a quantity counter with plus and minus buttons, and a remove button. The rows act
 * on the list taken from the User singleton's OTC order: the buttons go through
 * handleItemCountUpdate, and a typed count goes through a text watcher that is attached only while
 * the counter has focus. The hosting context must implement OTCCartAdapterCallback, and removals
 * cast it to OTCCartActivity. Call setCallback before a typed count can be rejected.
 */
package com.garnenix.membersapp.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.otc.OTCCartActivity;
import com.garnenix.membersapp.otc.OTCCatalogActivity;
import com.garnenix.membersapp.otc.OTCMainActivity;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OTCCartAdapter extends RecyclerView.Adapter<OTCCartAdapter.ViewHolder> {


    /**
     * Receives the error and the row to redraw when a typed count is invalid. It stays null until
     * setCallback is called.
     */
    private OTCCatalogAdapter.AdapterCallback mCallback;
    /**
     * This is the list returned by the order's getItemsInCart; removal writes it back to the
     * order.
     */
    private List<CatalogItem> mDataSet;
    private Context context;
    /**
     * The US symbols fix the price separators, so 1234.5 always prints as "1,234.50".
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    DecimalFormat decim = new DecimalFormat("#,##0.00", symbols);

    public void setCallback(OTCCatalogAdapter.AdapterCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Constructor for Adapter class; shows the items of the user's current OTC cart
     *
     * @param context
     */
    public OTCCartAdapter(Context context) {
        // The cart is read from the singleton once, at construction.
        this.mDataSet = User.getInstance().getOtcOrder().getItemsInCart();
        this.context = context;
    }


    /**
     * Create a view and instantiate ViewHolder object
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Cart rows reuse the catalog item layout; onBindViewHolder turns its add button into a
        // remove button.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otc_catalog, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_Name.setText(mDataSet.get(position).getName());
        CatalogItem item = mDataSet.get(position);
        // Holders are recycled, so the else branch must make visible again every view this branch
        // hides.
        if (item.isOutOfStock()) {
            holder.tv_SubTitle.setText(context.getString(R.string.outOfStock));
            TextViewCompat.setTextAppearance(holder.tv_SubTitle, R.style.NormalBoldRedText);
            holder.et_item_counter.setVisibility(View.GONE);
            holder.ib_add_items.setVisibility(View.GONE);
            holder.ib_remove_items.setVisibility(View.GONE);
            holder.tv_Description.setVisibility(View.GONE);
        } else {
            holder.tv_SubTitle.setText(context.getString(R.string.otc_code));
            TextViewCompat.setTextAppearance(holder.tv_SubTitle, R.style.NormalBlackText);
            holder.et_item_counter.setVisibility(View.VISIBLE);
            holder.ib_add_items.setVisibility(View.VISIBLE);
            holder.ib_remove_items.setVisibility(View.VISIBLE);
            holder.tv_Description.setVisibility(View.VISIBLE);
            holder.tv_Description.setText(item.getItemCode());
        }
        // This shows the unit price (msrp), not the price times the quantity: an msrp of 1234.5
        // shows as "$ 1,234.50".
        holder.tv_Price.setText(String.format(Locale.getDefault(), "$ %s", decim.format(item.getMsrp())));
        // Stock state is shown in the subtitle, so this separate label is always hidden.
        holder.outOfStockTextView.setVisibility(View.GONE);
        // Picasso rejects an empty path; a null one cancels the row's earlier request and shows
        // the placeholder.
        Picasso.get().load(item.getImageUrl() == null || item.getImageUrl().isEmpty() ? null : item.getImageUrl()).placeholder(R.mipmap.ic_placeholder).into(holder.imgItem);


        // The click handlers keep the position from this binding. After a removal,
        // notifyDataSetChanged rebinds the rows, so the handlers get the new positions.
        holder.ib_add_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemCountUpdate(true, position);
            }
        });

        holder.ib_remove_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemCountUpdate(false, position);
            }
        });

        // A row rebound while its counter has focus first drops the watcher of its previous
        // binding, so no watcher validates this programmatic text or writes to a stale item.
        if (holder.et_item_counter.getOnFocusChangeListener() != null) {
            holder.et_item_counter.getOnFocusChangeListener().onFocusChange(holder.et_item_counter, false);
        }
        // in case item counter changed, we need to update our catalog list
        holder.et_item_counter.setText(item.getQuantityForCounterDisplay());

        // The watcher is created when the counter gains focus and removed when it loses focus, so
        // only the focused row edits its item. It is kept in a field so the same instance can be
        // removed.
        holder.et_item_counter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private CatalogItemCounterTextWatcher textWatcher;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The watcher is given this binding's item and counter, and its callbacks
                    // write to the row at the bound position.
                    textWatcher = new CatalogItemCounterTextWatcher(context, holder.et_item_counter, item, new CatalogItemCounterTextWatcher.CatalogItemCounterTextWatcherCallback() {
                        @Override
                        public void onValidTextInput(int count) {
                            // A valid count updates the item without notifying the adapter, so the
                            // counter being typed into is not rebound and keeps its text.
                            CatalogItem itemToUpdate = mDataSet.get(position);
                            itemToUpdate.setQuantity(count);
                            mDataSet.set(position, itemToUpdate);

                        }

                        @Override
                        public void onInvalidInput(String errorMessage) {
                            // This throws if setCallback was never called.
                            mCallback.refreshViewAt(position, errorMessage);
                        }

                        @Override
                        public void onInvalidCountInput(int count, String errorMessage) {
                            // The item takes the count the watcher supplies with the error, and
                            // the row is then redrawn to show the message.
                            CatalogItem itemToUpdate = mDataSet.get(position);
                            itemToUpdate.setQuantity(count);
                            mDataSet.set(position, itemToUpdate);
                            mCallback.refreshViewAt(position, errorMessage);
                        }
                    });
                    holder.et_item_counter.addTextChangedListener(textWatcher);
                } else {
                    if (textWatcher != null) {
                        holder.et_item_counter.removeTextChangedListener(textWatcher);
                        textWatcher = null;
                    }
                }
            }
        });
        // The focused counter of a rebound row gets this binding's watcher at once.
        if (holder.et_item_counter.hasFocus()) {
            holder.et_item_counter.getOnFocusChangeListener().onFocusChange(holder.et_item_counter, true);
        }


        // The catalog's add button is restyled here, with a cart-removal icon on red, to remove
        // the row's item.
        holder.btnItem.setImageResource(R.drawable.baseline_remove_shopping_cart_white_24dp);
        holder.btnItem.setBackgroundColor(ContextCompat.getColor(context, R.color.red_status_bar));
        holder.btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // handle removing item
                final int oldPosition = holder.getAdapterPosition();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog myDialog = builder.create();
                myDialog.setTitle(context.getString(R.string.otc_remove_item_title));
                myDialog.setMessage(context.getString(R.string.otc_remove_item) + " " + mDataSet.get(oldPosition).getName() + "?");
                // NEUTRAL carries "no" and NEGATIVE carries "yes"; only the "yes" button changes
                // the cart.
                myDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.language_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.language_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read again at confirmation. The order total is lowered
                        // by the item's getMsrpForQuantity amount before the item is dropped.
                        final int position = holder.getAdapterPosition();
                        OTCOrder otcOrder = User.getInstance().getOtcOrder();
                        CatalogItem catalogItemToRemove = mDataSet.get(position);
                        otcOrder.setTotal(User.getInstance().getOtcOrder().getTotal().subtract(catalogItemToRemove.getMsrpForQuantity()));
                        // The analytics event records the item's code and name before the item
                        // leaves the list.
                        FirebaseAnalytics tracker = ((App) context.getApplicationContext()).getDefaultTracker();
                        Bundle params = new Bundle();
                        params.putString("item_code", catalogItemToRemove.getItemCode());
                        params.putString("item_name", catalogItemToRemove.getName());
                        tracker.logEvent("otc_remove_item_from_cart", params);
                        mDataSet.remove(position);
                        // The cast requires the cart list to be an ArrayList, or it throws
                        // ClassCastException.
                        otcOrder.setItemsInCart((ArrayList<CatalogItem>) mDataSet);
                        ((OTCCartActivity) context).refresh();
                        // The host activity is refreshed first, then finished once the cart holds
                        // no items.
                        if (User.getInstance().getOtcOrder().getItemsInCart().size() <= 0) {
                            ((OTCCartActivity) context).finish();
                        }
                        // A full refresh rebinds the rows after this one, whose positions moved
                        // down by one.
                        notifyDataSetChanged();
                    }
                });
                myDialog.show();
            }
        });
    }

    /**
     * validateQtyUpdate returns the new count, or null to leave the item unchanged; the host's
     * refreshCartMainViews runs in both cases. When the OTC catalog is selected and the count
     * rises, one more unit must fit the balance. Example: total 45.00, msrp 6.00 and balance 50
     * give 51.00 > 50, so the old count stays and a dialog shows the balance.
     */
    private void handleItemCountUpdate(boolean isIncreasingCount, int position) {
        CatalogItem itemToUpdate = mDataSet.get(position);
        int oldCount = itemToUpdate.getQuantity();
        Integer newCount = CatalogItem.validateQtyUpdate(context, isIncreasingCount, itemToUpdate);
        if (newCount != null) {
            if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG && isIncreasingCount) {
                if (User.getInstance().getOtcOrder().getTotal().add(itemToUpdate.getMsrp()).compareTo(new BigDecimal(OTCCatalogActivity.balance)) <= 0) {
                    itemToUpdate.setQuantity(newCount);
                } else {
                    // The item gets back the quantity read before validation.
                    itemToUpdate.setQuantity(oldCount);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    AlertDialog myDialog = builder.create();
                    myDialog.setTitle(R.string.otc_insufficient_balance);
                    myDialog.setMessage(context.getString(R.string.otc_insufficient_balance_desc, UIHelper.getCurrencyFormat(new BigDecimal(OTCCatalogActivity.balance))));
                    myDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                    myDialog.show();
                }
            } else {
                itemToUpdate.setQuantity(newCount);
            }
            mDataSet.set(position, itemToUpdate);
            // Only this row is redrawn, with its new counter text.
            notifyItemChanged(position);
        }
        ((OTCCartAdapterCallback) context).refreshCartMainViews();
    }

    /**
     * Return the size of your dataset
     */
    @Override
    public int getItemCount() {
        // The row count follows the list directly, so it drops as soon as an item is removed from
        // it.
        return mDataSet.size();
    }

    /**
     * Define your ViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_Name;
        private final TextView tv_Description;
        private final TextView tv_SubTitle;
        private final TextView tv_Price;
        private final ImageView imgItem;
        /**
         * The view with id btnAddItem serves as the remove button in this adapter.
         */
        private final ImageButton btnItem;
        private final ImageButton ib_remove_items;
        private final ImageButton ib_add_items;
        private final EditText et_item_counter;
        private final TextView outOfStockTextView;

        public ViewHolder(View v) {
            super(v);

            tv_Name = v.findViewById(R.id.tvName);
            tv_Description = v.findViewById(R.id.tvDescription);
            tv_SubTitle = v.findViewById(R.id.subTitletextView4);
            tv_Price = v.findViewById(R.id.tvPrice);
            imgItem = v.findViewById(R.id.imgItem);
            btnItem = v.findViewById(R.id.btnAddItem);
            ib_remove_items = v.findViewById(R.id.ib_remove_items);
            ib_add_items = v.findViewById(R.id.ib_add_items);
            et_item_counter = v.findViewById(R.id.et_item_counter);
            outOfStockTextView = v.findViewById(R.id.outOfStocktextView16);

        }
    }

    /**
     * This zeroes the order total and empties mDataSet in place. When that is the same list as the
     * order's cart, the cart empties too.
     */
    public void clearList() {
        User.getInstance().getOtcOrder().setTotal(BigDecimal.ZERO);
        mDataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * The hosting context must implement this; handleItemCountUpdate casts the context to it after
     * every plus or minus click.
     */
    public interface OTCCartAdapterCallback {
        void refreshCartMainViews();
    }


}
