/*
 * Backs an ExpandableListView with a list of purchase details. The group count is the list size
 * and each group has exactly one child. The group view and the child view both read the same
 * Details entry by group position. Ids are plain positions and are reported as unstable.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.model.OtcBalance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * OTC benefit purchases: each group is one purchase (date and amount); its one child is the
 * purchase's description.
 */
public class OtcBalanceAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<OtcBalance.Details> details;

    public OtcBalanceAdapter(Context context, List<OtcBalance.Details> details) {
        this.context = context;
        // A null list becomes an empty one, so getGroupCount returns 0 instead of failing.
        this.details = details != null ? details : new ArrayList<OtcBalance.Details>();
    }

    @Override
    public int getGroupCount() {
        return details.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, the description row. A group whose description is null still
        // expands, to a row with an empty value.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return details.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the description string, the same value getChildView displays.
        return details.get(groupPosition).getDescription();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift when the list changes, so they are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.health_row, parent, false);
        }
        // The title is the purchase date masked by UIHelper.maskUtcTime. The detail is the amount,
        // converted with BigDecimal.valueOf and formatted by UIHelper.getCurrencyFormat.
        OtcBalance.Details detail = details.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(UIHelper.maskUtcTime(detail.getDate()));
        ((TextView) convertView.findViewById(R.id.row_detail)).setText(UIHelper.getCurrencyFormat(BigDecimal.valueOf(detail.getAmount())));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Child rows use detail_row: a fixed purchase label and the group's description as the
            // value, looked up again by group position.
            convertView = LayoutInflater.from(context).inflate(R.layout.detail_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.detail_label)).setText(R.string.otc_balance_purchase);
        ((TextView) convertView.findViewById(R.id.detail_value)).setText(details.get(groupPosition).getDescription());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported as not selectable, so the description row serves only as display.
        return false;
    }
}
