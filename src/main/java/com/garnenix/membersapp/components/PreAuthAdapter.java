/*
 * Feeds an ExpandableListView with pre-authorization requests. Each group row shows the PA number,
 * followed by the service type when there is one, and the status. The children are label/value
 * pairs that details() builds anew on every getChildrenCount, getChild and getChildView call. The
 * count and the rows therefore come from the same filtering of the current object. Views are
 * recycled through convertView, and no child can be selected.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.BeneficiaryPreAuthorization;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.ArrayList;

/**
 * Pre-authorizations: each group is one request (PA number, service and status); its children
 * are the request's details that are on file (received, requester, referring provider, approval
 * and decision dates).
 */
public class PreAuthAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<BeneficiaryPreAuthorization> preAuthorizations;

    public PreAuthAdapter(Context context, ArrayList<BeneficiaryPreAuthorization> preAuthorizations) {
        this.context = context;
        // A null list becomes an empty one, so getGroupCount returns 0 instead of failing.
        this.preAuthorizations = preAuthorizations != null ? preAuthorizations : new ArrayList<BeneficiaryPreAuthorization>();
    }

    /** The details of one request as label/value pairs, leaving out those not on file. */
    private ArrayList<String[]> details(int groupPosition) {
        BeneficiaryPreAuthorization p = preAuthorizations.get(groupPosition);
        ArrayList<String[]> details = new ArrayList<>();
        // Dates pass through UIHelper.maskUtcTime before the empty check, so a date is left out
        // only when the masked text is null or empty.
        add(details, R.string.preauth_received, UIHelper.maskUtcTime(p.getReceivedDate()));
        add(details, R.string.preauth_requester, p.getRequester());
        add(details, R.string.preauth_referring_provider, p.getReferringProvider());
        add(details, R.string.preauth_approval_date, UIHelper.maskUtcTime(p.getAprovalDate()));
        add(details, R.string.preauth_decision_date, UIHelper.maskUtcTime(p.getDecisionDate()));
        return details;
    }

    /**
     * The label is a string resource id, resolved through the context. A null or empty value adds
     * no pair, so later children move up: with no requester, the referring provider becomes child
     * 1.
     */
    private void add(ArrayList<String[]> details, int label, String value) {
        if (value != null && !value.isEmpty()) {
            details.add(new String[]{context.getString(label), value});
        }
    }

    @Override
    public int getGroupCount() {
        return preAuthorizations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return details(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return preAuthorizations.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return details(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions; hasStableIds returns false, so the list does not rely on them
     * surviving a data change.
     */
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.health_row, parent, false);
        }
        // Without a service type the title is the PA number alone, for example "PA123" rather than
        // "PA123 null". A null status leaves the detail text empty.
        BeneficiaryPreAuthorization p = preAuthorizations.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(p.getServiceType() != null ? p.getPaNumber() + " " + p.getServiceType() : p.getPaNumber());
        ((TextView) convertView.findViewById(R.id.row_detail)).setText(p.getStatus());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.detail_row, parent, false);
        }
        // The whole details list is rebuilt for each child row; detail[0] is the resolved label
        // and detail[1] the value.
        String[] detail = details(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.detail_label)).setText(detail[0]);
        ((TextView) convertView.findViewById(R.id.detail_value)).setText(detail[1]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
