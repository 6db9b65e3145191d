/*
 * Binds each LabResult of the constructor's list into the same two-line health_row layout that
 * EOBAdapter uses, through ArrayAdapter's getView.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.LabResult;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.ArrayList;

/**
 * Lab sample rows: date and laboratory, then how many tests it holds and how many are out of range.
 */
public class LabResultAdapter extends ArrayAdapter<LabResult> {

    public LabResultAdapter(Context context, ArrayList<LabResult> labResults) {
        // Resource id 0 is unused because getView inflates the layout itself.
        super(context, 0, labResults);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a new row. A reused view already has the layout, and both of
        // its lines are rewritten on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.health_row, parent, false);
        }
        // The detail line is formatted from lab_result_counts with the tests count as the first
        // argument and the out-of-range count as the second, in that order.
        LabResult labResult = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(UIHelper.maskUtcTime(labResult.getSampleDate()) + " " + labResult.getLaboratory());
        ((TextView) convertView.findViewById(R.id.row_detail)).setText(getContext().getString(R.string.lab_result_counts, labResult.getTestsCount(), labResult.getOutOfRangeCount()));
        return convertView;
    }
}
