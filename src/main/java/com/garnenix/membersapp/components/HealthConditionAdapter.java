/*
 * Adapts a list of Beneficiary.HealthConditions for a list view, one row per condition. Each row
 * shows the diagnosis title in the regular typeface and the description in the light one. Both
 * typefaces are fetched from FontCache once in the constructor and reused for every row.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.utils.FontCache;

import java.util.ArrayList;

public class HealthConditionAdapter extends ArrayAdapter<Beneficiary.HealthConditions> {

    Context mContext;
    public HealthConditionAdapter(Context context, ArrayList<Beneficiary.HealthConditions> healthConditions) {
        // A resource id of 0 works only because getView is overridden and inflates
        // health_condition_item itself.
        super(context, 0, healthConditions);
        mContext = context;

        // Looked up once here rather than on each getView call.
        tf = FontCache.getMonserratRegular(mContext);
        tfLight = FontCache.getMonserratLight(mContext);
    }

    Typeface tf;
    Typeface tfLight;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Beneficiary.HealthConditions healthCondition = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A recycled row is reused as is; both texts and both typefaces are set on every call,
            // so nothing from the row's previous item remains.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.health_condition_item, parent, false);
        }
        TextView condTitle = convertView.findViewById(R.id.cond_title);
        TextView condText = convertView.findViewById(R.id.cond_text);

        condTitle.setText(healthCondition.getDiagnosisTitle());
        condText.setText(healthCondition.getDiagnosisDescription());

        condTitle.setTypeface(tf);
        condText.setTypeface(tfLight);

        return convertView;
    }
}
