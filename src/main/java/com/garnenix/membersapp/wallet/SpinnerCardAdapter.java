/*
 * Supplies the card choices for the wallet spinner: one row per entry of
 * Constants.CREDIT_CARDS_NAMES, showing that name beside the logo at the same index of
 * CREDIT_CARDS_LOGOS. The activity identifies cards only by row position, so the order of these
 * arrays sets which position means which card.
 */
package com.garnenix.membersapp.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;

public class SpinnerCardAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;

    public SpinnerCardAdapter(final Context context) {

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return Constants.CREDIT_CARDS_NAMES.length;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates a new row on each call without reusing convertView. BaseAdapter's
        // getDropDownView delegates here, so the open list uses this layout too.
        View v = inflater.inflate(R.layout.spinner_card_item, parent, false);

        TextView textView = v.findViewById(R.id.tvCard);
        ImageView imgCard = v.findViewById(R.id.imgCard);

        textView.setText(Constants.CREDIT_CARDS_NAMES[position]);
        imgCard.setImageResource(Constants.CREDIT_CARDS_LOGOS[position]);

        return v;
    }
}
