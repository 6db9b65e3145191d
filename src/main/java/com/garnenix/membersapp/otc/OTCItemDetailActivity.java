/*
 * Reads a CatalogItem from the launching intent's JSON and seeds its quantity from the cart. It
 * fills the views, and lets the member change the quantity only while stock is above zero. The
 * quantity lives in the item field: the plus and minus buttons change it through
 * CatalogItem.validateQtyUpdate, and the add button serializes it back with the same Gson. When
 * the item is out of stock, the counter and its buttons are hidden and an out-of-stock label shows
 * instead.
 */
package com.garnenix.membersapp.otc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.WarningType;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.WarningTypeAdapter;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One catalog item in full: image, name, brand, code, description, package units, "compare to",
 * price, its warnings and a quantity counter. Add returns RESULT_OK with the item (quantity set)
 * as JSON under INTENT_EXTRA_OTC_CATALOG_ITEM, the key it came in with.
 */
public class OTCItemDetailActivity extends MMMActivity {

    public static final String INTENT_EXTRA_OTC_CATALOG_ITEM = "otcCatalogItem";

    /**
     * One Gson both decodes the incoming item and encodes the result, so the returned JSON is
     * built from the same CatalogItem type that came in.
     */
    private final Gson gson = new Gson();
    /**
     * Kept as a field because the counter buttons mutate it and the add listener serializes this
     * same object, so the result carries the counter's changes.
     */
    private CatalogItem item;
    private TextView counterTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_item_detail);

        item = gson.fromJson(getIntent().getStringExtra(INTENT_EXTRA_OTC_CATALOG_ITEM), CatalogItem.class);
        // The counter starts from the cart's quantity when the item is already in the cart.
        item.generateQuantityFromCart();

        ((TextView) findViewById(R.id.tv_item_name)).setText(item.getName());
        ((TextView) findViewById(R.id.tv_item_code)).setText(item.getItemCode());
        ((TextView) findViewById(R.id.tv_item_price)).setText(UIHelper.getCurrencyFormat(item.getMsrp()));
        setOptionalText(R.id.tv_item_brand, item.getBrand());
        setOptionalText(R.id.tv_item_description, item.getDescription());
        setOptionalText(R.id.tv_item_package_units, item.getPackageUnits());
        // A missing or empty compare-to becomes null, which setOptionalText hides; otherwise the
        // value is wrapped in the otc_compare_to string.
        setOptionalText(R.id.tv_item_compare_to, TextUtils.isEmpty(item.getCompareTo()) ? null
                : getString(R.string.otc_compare_to, item.getCompareTo()));

        ImageView image = findViewById(R.id.iv_item_image);
        // With no image URL Picasso is never called and the view keeps whatever its layout gives
        // it.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Picasso.get().load(item.getImageUrl()).placeholder(R.mipmap.ic_placeholder).into(image);
        }

        RecyclerView warnings = findViewById(R.id.rv_item_warnings);
        warnings.setLayoutManager(new LinearLayoutManager(this));
        // A null warning list is replaced by an empty one, so the adapter always receives a list
        // and simply shows no rows.
        warnings.setAdapter(new WarningTypeAdapter(item.getWarningTypes() != null ? item.getWarningTypes() : new ArrayList<WarningType>(), this));

        counterTextView = findViewById(R.id.tv_item_counter);
        counterTextView.setText(item.getQuantityForCounterDisplay());
        ImageButton remove = findViewById(R.id.ib_item_remove);
        ImageButton add = findViewById(R.id.ib_item_add);
        Button addToCart = findViewById(R.id.btn_item_add_to_cart);
        TextView outOfStock = findViewById(R.id.tv_item_out_of_stock);

        // Listeners are attached only when stock is above zero; at zero or below the same controls
        // are hidden instead, so none of them can be tapped.
        if (item.getStockQty() > 0) {
            remove.setOnClickListener(v -> updateQuantity(false));
            add.setOnClickListener(v -> updateQuantity(true));
            addToCart.setOnClickListener(v -> {
                // Runs before serializing, so the JSON carries whatever quantity this check
                // settles on rather than the raw counter value.
                item.validateQuantityBeforeAddingToCart();
                Intent data = new Intent();
                data.putExtra(INTENT_EXTRA_OTC_CATALOG_ITEM, gson.toJson(item));
                setResult(RESULT_OK, data);
                finish();
            });
        } else {
            remove.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
            counterTextView.setVisibility(View.GONE);
            addToCart.setVisibility(View.GONE);
            outOfStock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null and empty text both count as absent and hide the view; any other text is set as is.
     */
    private void setOptionalText(int viewId, String text) {
        TextView view = findViewById(viewId);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /** Same stock and minimum checks as the catalog rows; a refused change shows its message there. */
    private void updateQuantity(boolean isIncrement) {
        // A null result means the change was refused, so both the item and the counter keep their
        // old value; only an accepted quantity reaches setQuantity and the display.
        Integer quantity = CatalogItem.validateQtyUpdate(this, isIncrement, item);
        if (quantity != null) {
            item.setQuantity(quantity);
            counterTextView.setText(item.getQuantityForCounterDisplay());
        }
    }
}
