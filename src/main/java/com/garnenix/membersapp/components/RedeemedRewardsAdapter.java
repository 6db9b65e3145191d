/*
 * ArrayAdapter that builds each redeemed-reward row by hand from a Reward, showing its redemption
 * time, name and point count.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Reward;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.ArrayList;

public class RedeemedRewardsAdapter extends ArrayAdapter<Reward> {

    private final Context mContext;

    public RedeemedRewardsAdapter(Context context, ArrayList<Reward> rewards) {
        // The layout resource id is 0 because getView below is overridden and inflates its own
        // layout, and only ArrayAdapter's default getView would use that id.
        super(context, 0, rewards);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Reward reward = getItem(position);

        // A recycled row is reused as it is; every text field is then overwritten so that no
        // previous reward's text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.redeemed_reward_item,
                    parent,
                    false);
        }

        ImageView mDealImageView = convertView.findViewById(R.id.reward_img);
        reward.getRewardImageUrl();

        TextView mDateTextView = convertView.findViewById(R.id.redeemed_date);
        String date = reward.getRedeemedDate();
        // The raw redeemed date string is passed through UIHelper.maskUtcTime before it is shown.
        mDateTextView.setText(UIHelper.maskUtcTime(date));

        TextView mRewardName = convertView.findViewById(R.id.redeemed_reward_name);
        mRewardName.setText(reward.getName());

        TextView mPointsTextView = convertView.findViewById(R.id.redeemed_reward_points);
        // Puts the point count before the localized label with a single space between them, for
        // example 120 and the label give "120 " followed by the label.
        mPointsTextView.setText(reward.getPoints() + " " + mContext.getString(R.string.rewards_home_puntos));

        return convertView;
    }

}
