/*
 * Fills one health_row view per EOBItem of the list given to the constructor. ArrayAdapter holds
 * that list, and the ListView calls getView for each visible row, passing back views that scrolled
 * off for reuse.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.EOBItem;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.ArrayList;

/**
 * Explanation-of-benefits rows: claim number, then service date and provider.
 */
public class EOBAdapter extends ArrayAdapter<EOBItem> {

    public EOBAdapter(Context context, ArrayList<EOBItem> eobItems) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default text row is never built.
        super(context, 0, eobItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already holds health_row, so it is inflated only when none is given.
        // Both text fields are rewritten below, so no earlier claim's text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.health_row, parent, false);
        }
        EOBItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(item.getClaimNumber());
        ((TextView) convertView.findViewById(R.id.row_detail)).setText(UIHelper.maskUtcTime(item.getServiceDate()) + " " + item.getProviderName());
        return convertView;
    }
}
