package com.garnenix.membersapp.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.garnenix.membersapp.ATuMesaPlaceOrderActivity;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Category;
import com.garnenix.membersapp.otc.OTCCatalogActivity;
import com.garnenix.membersapp.otc.OTCMainActivity;

import java.util.ArrayList;

/**
 * Category list whose first row is an added "all products" entry. Tapping any row opens
 * OTCCatalogActivity for that category.
 */
public class OTCCategoryAdapter extends RecyclerView.Adapter<OTCCategoryAdapter.ViewHolder> {

    private ArrayList<Category> mDataSet;
    private static final String TAG = "OTCAdapter";

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_category;
        private final View v_color;
        Category category;
        /**
         * Set in onBindViewHolder and read by the click listener, so a click relies on the holder
         * having been bound.
         */
        ArrayList<Category> categories;

        public ViewHolder(View v) {
            super(v);
            // Define click listener for the ViewHolder's View
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's context must be an Activity, because the launch casts it and
                    // requests a result with code 1001.
                    Intent intent = new Intent(view.getContext(), OTCCatalogActivity.class);
                    // Sends the whole list as JSON under "category", including the added first
                    // entry, and the tapped id under "categoryId".
                    String categoriesJson = new Gson().toJson(categories);

                    intent.putExtra("categoryId", category.getCategoryId());
                    intent.putExtra("category", categoriesJson);

                    // Requires the application object to be App.
                    FirebaseAnalytics mFirebase = ((App) view.getContext().getApplicationContext()).getDefaultTracker();
                    Bundle params = new Bundle();

                    params.putString("category", category.getName());

                    mFirebase.logEvent("otc_category", params);
                    ((Activity) view.getContext()).startActivityForResult(intent, ATuMesaPlaceOrderActivity.SubmitOrderRequestCode);
                }
            });

            tv_category = v.findViewById(R.id.tv_category);
            v_color = v.findViewById(R.id.v_color);
        }

        public TextView getTextView() {
            return tv_category;
        }

        public View getViewColor() { return v_color; }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public OTCCategoryAdapter(ArrayList<Category> dataSet, Context context) {
        // Inserts an entry with id -1 and a white color at index 0 of the caller's list. Building
        // two adapters on the same list adds it twice. The label follows
        // OTCMainActivity.selectedCatalog as it stands when the adapter is built.
        Category category = new Category();
        category.setCategoryId(-1);
        category.setName(context.getString(OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG ?
                R.string.all_products : R.string.all_products_a_tu_mesa));
        category.setColorCode("#ffffff");
        dataSet.add(0, category);
        mDataSet = dataSet;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OTCCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_categories, viewGroup, false);


        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        viewHolder.getTextView().setText(mDataSet.get(position).getName());
        viewHolder.getViewColor().setBackgroundColor(Color.parseColor(mDataSet.get(position).getColorCode()));

        viewHolder.category = mDataSet.get(position);
        // Every holder shares the adapter's list itself.
        viewHolder.categories = mDataSet;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


}
