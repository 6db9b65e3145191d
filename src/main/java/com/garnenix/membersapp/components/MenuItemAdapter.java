/*
 * Supplies menu_item rows from a MenuItem list through ArrayAdapter. The font is set once, when a
 * view is inflated, and only the label text changes when a view is reused.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.utils.FontCache;

import java.util.List;

/**
 * Rows of a list menu: the item's HTML title when it has one (dynamic links), else its label.
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

    public MenuItemAdapter(Context context, List<MenuItem> items) {
        // Resource id 0 is unused because getView inflates menu_item itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The FontCache regular typeface is applied only on inflation. A recycled view keeps it,
        // so rebinding only needs new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, parent, false);
            ((TextView) convertView.findViewById(R.id.menu_item_label)).setTypeface(FontCache.getMonserratRegular(getContext()));
        }
        MenuItem item = getItem(position);
        TextView label = convertView.findViewById(R.id.menu_item_label);
        // An item with no HTML text falls back to its plain label. Non-null but empty HTML text
        // still wins and leaves the row blank.
        label.setText(item.getHtmlText() != null ? item.getHtmlText() : item.getLabel());
        return convertView;
    }
}
