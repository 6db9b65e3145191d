package com.garnenix.membersapp.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.AdapterItem;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists category headers and catalog rows in one RecyclerView. The view type is the
 * AdapterItem.Type ordinal, so header rows and item rows can use different layouts.
 */
public class OTCCatalogAdapter extends RecyclerView.Adapter<OTCCatalogAdapter.ViewHolder> {

    private List<AdapterItem> mDataSet;
    private List<CatalogItem> mItemsInCart;
    private Context context;

    public interface AdapterCallback {
        void itemSelected(CatalogItem item);
        void itemAdded(AdapterItem item, ImageView itemImage);
        void refreshViewAt(int position, String message);
    }

    /**
     * Must be set through setCallback before the user taps add or edits a counter, because those
     * handlers call it without a null check.
     */
    private AdapterCallback mCallback;

    // Provide a suitable constructor (depends on the kind of dataset)
    public OTCCatalogAdapter(List<AdapterItem> myList, Context context) {
        // Keeps the caller's list itself, so quantity edits below write into that same list until
        // setFilter replaces it with a copy.
        mDataSet = myList;
        mItemsInCart = new ArrayList<CatalogItem>();
        this.context = context;
    }

    public void setCallback(AdapterCallback callback) {
        mCallback = callback;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;

        // Only HEADER gets the category layout. Every other type gets the catalog item layout.
        if (viewType == AdapterItem.Type.HEADER.ordinal()) {
            // category header
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_categories, parent, false);
        } else {
            // regular item
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_otc_catalog, parent, false);
        }

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (mDataSet.get(position).getType() == AdapterItem.Type.HEADER) {
            // Header rows bind only the category views. The color code must be a string
            // Color.parseColor accepts, such as "#ffffff", or the bind throws.
            holder.tv_category.setText(mDataSet.get(position).getCategory().getName());
            holder.v_color.setBackgroundColor(Color.parseColor(mDataSet.get(position).getCategory().getColorCode()));
            // Hides the arrow that item_categories carries for the category list.
            holder.imgArrow.setVisibility(View.INVISIBLE);
        } else {
            final AdapterItem item = mDataSet.get(position);
            final CatalogItem catalogItem = item.getCatalogItem();

            holder.tv_Name.setText(catalogItem.getName());
            // The description view shows the item code.
            holder.tv_Description.setText(catalogItem.getItemCode());

            holder.tv_Price.setText(UIHelper.getCurrencyFormat(catalogItem.getMsrp()));

            // Load lazy loading images
            if (!catalogItem.getImageUrl().isEmpty()) {
                Picasso.get()
                        .load(catalogItem.getImageUrl())
                        .placeholder(R.mipmap.ic_placeholder)
                        .into(holder.imgItem);
            } else {
                // A recycled row would keep, or still receive, the previous item's picture.
                Picasso.get().cancelRequest(holder.imgItem);
                holder.imgItem.setImageResource(R.mipmap.ic_placeholder);
            }

            // Stock of zero or less hides the counter and add controls and shows the out-of-stock
            // label instead. Both branches set every one of these visibilities because holders are
            // recycled between rows.
            if (catalogItem.getStockQty() > 0){

                holder.btnAddItem.setVisibility(View.VISIBLE);
                holder.outOfStockTextView.setVisibility(View.GONE);

                holder.et_item_counter.setVisibility(View.VISIBLE);
                holder.ib_add_items.setVisibility(View.VISIBLE);
                holder.ib_remove_items.setVisibility(View.VISIBLE);

                // Passes the row's image view along with the item so the host can use that image.
                holder.btnAddItem.setOnClickListener(view -> {
                    mCallback.itemAdded(item, holder.imgItem);
                });

            }else{
                holder.et_item_counter.setVisibility(View.GONE);
                holder.ib_add_items.setVisibility(View.GONE);
                holder.ib_remove_items.setVisibility(View.GONE);

                holder.btnAddItem.setVisibility(View.GONE);
                holder.outOfStockTextView.setVisibility(View.VISIBLE);
            }

            // Check CatalogItem already has a non zero quantity, item counter must be initializes
            // with this value.
            String quantityFromCatalog = catalogItem.getQuantityForCounterDisplay();
            // A row rebound while its counter has focus first drops the watcher of its previous
            // binding, so no watcher validates this programmatic text or writes to a stale item.
            if (holder.et_item_counter.getOnFocusChangeListener() != null) {
                holder.et_item_counter.getOnFocusChangeListener().onFocusChange(holder.et_item_counter, false);
            }
            holder.et_item_counter.setText(quantityFromCatalog);

            // We need to have a focus change listener that adds a textwatcher on return of focus
            // and removes on losing focus. This way each instance of the watcher has a position value
            holder.et_item_counter.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                // Holds one watcher per focus session, so the same instance can be removed when
                // focus is lost.
                private CatalogItemCounterTextWatcher textWatcher;

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus creates a watcher bound to this row's item, and losing focus
                    // removes it. Text set during binding or by the plus and minus buttons
                    // therefore never reaches the watcher.
                    if (hasFocus) {
                        textWatcher = new CatalogItemCounterTextWatcher(context,
                                holder.et_item_counter,
                                catalogItem,
                                new CatalogItemCounterTextWatcher.CatalogItemCounterTextWatcherCallback() {
                            @Override
                            public void onValidTextInput(int qty) {
                                // Stores the typed quantity without notifying, so the EditText
                                // keeps what the user is typing.
                                AdapterItem updatedItem = mDataSet.get(position);
                                CatalogItem innerItem = updatedItem.getCatalogItem();
                                innerItem.setQuantity(qty);
                                updatedItem.setCatalogItem(innerItem);
                                mDataSet.set(position, updatedItem);
                            }

                            @Override
                            public void onInvalidInput(String message) {
                                // The quantity is left as it was. The host redraws the row and
                                // shows the message.
                                mCallback.refreshViewAt(position, message);
                            }

                            @Override
                            public void onInvalidCountInput(int quantity, String message) {
                                // The watcher supplies a corrected quantity. It is stored before
                                // the host redraws the row with the message.
                                AdapterItem updatedItem = mDataSet.get(position);
                                CatalogItem innerItem = updatedItem.getCatalogItem();
                                innerItem.setQuantity(quantity);
                                updatedItem.setCatalogItem(innerItem);
                                mDataSet.set(position, updatedItem);

                                mCallback.refreshViewAt(position, message);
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

            // NB When it comes to checking max/min and stock qty the process is the same for enter
            // directly in the EditText (with exception of air-filling the quantity) and updating
            // via the plus and minus buttons. Which is why we need to suspend the text watcher
            // with appropriate logic in callbacks above
            holder.ib_add_items.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus and minus go through the same stock, max and min checks as typed input.
                    handleItemCountUpdate(true, position);
                }
            });

            holder.ib_remove_items.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemCountUpdate(false, position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row outside the controls reports the catalog item to the host.
                    mCallback.itemSelected(mDataSet.get(position).getCatalogItem());
                }
            });
        }
    }

    /**
     * Steps the quantity of the row at position up or down. A null from validateQtyUpdate means no
     * change, so nothing is stored or redrawn. Otherwise the row is rebound and the counter shows
     * the new quantity.
     */
    private void handleItemCountUpdate(boolean add, int position) {
        // Validate count for stock, max and min purchase qty. CatalogItem.validateQtyUpdate
        // returns null if qty unchanged
        Integer newQty = CatalogItem.validateQtyUpdate(context, add, mDataSet.get(position).getCatalogItem());

        if (newQty != null) {
            AdapterItem updatedItem = mDataSet.get(position);
            CatalogItem item = updatedItem.getCatalogItem();

            item.setQuantity(newQty);
            // The item was changed in place. This set() stores the same instance again.
            mDataSet.set(position, updatedItem);
            notifyItemChanged(position);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the ordinal check in onCreateViewHolder.
        return mDataSet.get(position).getType().ordinal();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_category;
        private final View v_color;
        private final ImageView imgArrow;
        private final TextView tv_Name;
        private final TextView tv_Description;
        private final TextView tv_Price;
        private final ImageView imgItem;
        private final ImageButton btnAddItem;
        private final ImageButton ib_remove_items;
        private final ImageButton ib_add_items;
        private final EditText  et_item_counter;
        private final TextView outOfStockTextView;

        ViewHolder(View v) {
            super(v);
            tv_category = v.findViewById(R.id.tv_category);
            v_color = v.findViewById(R.id.v_color);
            imgArrow = v.findViewById(R.id.arrow);
            tv_Name = v.findViewById(R.id.tvName);
            tv_Description = v.findViewById(R.id.tvDescription);
            tv_Price = v.findViewById(R.id.tvPrice);
            imgItem = v.findViewById(R.id.imgItem);
            btnAddItem = v.findViewById(R.id.btnAddItem);
            ib_remove_items = v.findViewById(R.id.ib_remove_items);
            ib_add_items = v.findViewById(R.id.ib_add_items);
            et_item_counter = v.findViewById(R.id.et_item_counter);
            // findViewById returns null for ids the inflated layout lacks. Each branch of
            // onBindViewHolder uses only the views of its own layout.
            outOfStockTextView = v.findViewById(R.id.outOfStocktextView16);

        }
    }

    /**
     * Replaces the list with a copy of itemList and redraws every row. From then on, quantity
     * edits change the copy, not the caller's list.
     */
    public void setFilter(List<AdapterItem> itemList) {
        mDataSet = new ArrayList<>();
        mDataSet.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the first item row with the same item id. Header rows are skipped because they
     * carry no catalog item. If no id matches, nothing changes.
     */
    public void replaceItemAt(AdapterItem item) {

        for (int i = 0; i < mDataSet.size(); i++) {
            AdapterItem current = mDataSet.get(i);

            if (current.getType() == AdapterItem.Type.ROWITEM &&
                    item.getCatalogItem().getItemId().equals(current.getCatalogItem().getItemId())) {
                mDataSet.set(i, item);
                notifyItemChanged(i);
                break;
            }
        }
    }
}
