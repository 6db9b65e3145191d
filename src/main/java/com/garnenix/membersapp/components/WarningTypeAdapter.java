package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.CatalogItemWarningType;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.WarningType;

import java.util.List;
import java.util.Locale;

/**
 * Shows one disclaimer row per warning type, with a text and an icon picked by the warning type
 * id.
 */
public class WarningTypeAdapter extends RecyclerView.Adapter<WarningTypeAdapter.ViewHolder> {

    private List<WarningType> mDataSet;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public WarningTypeAdapter(List<WarningType> myList, Context context) {
        mDataSet = myList;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_warning_type, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String message;
        int code = mDataSet.get(position).getWarningTypeId();
        // The numeric id is mapped to CatalogItemWarningType before the switch. A null result
        // would make the switch throw NullPointerException.
        CatalogItemWarningType warningType = CatalogItemWarningType.getWarningType(code);
        switch(warningType){
            case DUAL_PURPOSE:
                message = context.getResources().getString(R.string.doublePurposeMedicationNotes);
                holder.iv_disclamer.setImageResource(R.mipmap.ic_circle);
                break;
            case PART_B_D:
                message = context.getResources().getString(R.string.partBDNotes);
                holder.iv_disclamer.setImageResource(R.mipmap.ic_triangle);
                break;
            case SAFE_PEOPLE_BLOOD_PRESSURE:
                message = context.getResources().getString(R.string.safe_people_blood_pressure);
                holder.iv_disclamer.setImageResource(R.mipmap.ic_star);
                break;
            case SAFE_PEOPLE_DIABETES:
                message = context.getResources().getString(R.string.safe_people_diabetes);
                holder.iv_disclamer.setImageResource(R.mipmap.ic_square);
                break;
            case HOME_DELIVERY:
                message = context.getResources().getString(R.string.home_delivery);
                holder.iv_disclamer.setImageResource(R.mipmap.ic_truck);
                break;
            case MINIMUM_POUND:
                message = context.getResources().getString(R.string.atm_disclaimer_pounds);
                holder.iv_disclamer.setImageResource(R.drawable.ic_weightmachine);
                break;
            case REFRIGERATION_REQUIRED:
                message = context.getResources().getString(R.string.atm_disclaimer_refrigeration);
                holder.iv_disclamer.setImageResource(R.drawable.ic_fridge);
                break;
            case IS_RESTRICTED:
                // True only when the default locale's language displays as "English". Every other
                // language gets the Spanish message.
                boolean isEnglish = Locale.getDefault().getDisplayLanguage().equals("English");
                message =  isEnglish ? Helper.getOTCRestrictedMessageEN(context) : Helper.getOTCRestrictedMessageES(context);
                holder.iv_disclamer.setImageResource(R.drawable.ic_sms_failed_24px);
                break;
            // Unmapped types get a fixed English text and no icon, clearing a recycled row's.
            default:
                message = "No Warnings";
                holder.iv_disclamer.setImageDrawable(null);
        }
        holder.tv_disclamer.setText(message);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_disclamer;
        private final ImageView iv_disclamer;

        public ViewHolder(View v) {
            super(v);
            tv_disclamer = v.findViewById(R.id.tv_disclamer);
            iv_disclamer = v.findViewById(R.id.iv_disclaimer);

        }
    }

}
