/*
 * Binds label/value rows from a MenuItem list and sets a click listener on each row's value text.
 * The Activity is kept so that this listener can start the mail intent itself or hand the number
 * to UIHelper.performPhoneCall.
 */
package com.garnenix.membersapp.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.List;

/**
 * Contact rows: a label and its value. Tapping the value writes an e-mail when it is an address,
 * otherwise dials it (asking for CALL_PHONE first, request code UIHelper.PHONE_CALL_REQUEST).
 */
public class MenuItemContactUsAdapter extends ArrayAdapter<MenuItem> {

    private final Activity activity;

    public MenuItemContactUsAdapter(Activity activity, List<MenuItem> items) {
        super(activity, 0, items);
        // Kept as an Activity rather than a plain Context because UIHelper.performPhoneCall takes
        // the Activity.
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_contact_us, parent, false);
        }
        final MenuItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.contact_label)).setText(item.getLabel());
        TextView value = convertView.findViewById(R.id.contact_value);
        value.setText(item.getValue());
        // A new listener is set on every bind and replaces the one a recycled view held. The final
        // item it captures is therefore always the row now shown.
        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getValue().contains("@")) {
                    activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getValue())));
                } else {
                    UIHelper.performPhoneCall(activity, item.getValue());
                }
            }
        });
        return convertView;
    }
}
