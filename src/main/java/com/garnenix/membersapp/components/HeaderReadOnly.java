/*
 * Provides a read-only header view whose main area toggles an exit control, and whose exit control
 * leaves the member being viewed and returns home. Tapping the main container switches the exit
 * container between GONE and VISIBLE. Tapping exit clears the member profile id in
 * CaregiverManager, copies the caregiver's display name, points, username, stars rating and gender
 * into the shared User, then starts HomeActivity.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.managers.CaregiverManager;

public class HeaderReadOnly extends RelativeLayout {

    /**
     * Kept from the constructor for the exit click, which uses it both to clear the profile id and
     * to start HomeActivity.
     */
    Context mContext;

    public HeaderReadOnly(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {

        // Passing this as root attaches the inflated views under this RelativeLayout, so rootView
        // is this view itself.
        View rootView = inflate(getContext(), R.layout.view_only_header, this);

        final LinearLayout mainLayout = rootView.findViewById(R.id.main_cont);
        final LinearLayout exitLoBtn = rootView.findViewById(R.id.exit_cont);
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only GONE shows the button; VISIBLE or INVISIBLE both lead to GONE.
                if (exitLoBtn.getVisibility() == View.GONE) {
                    exitLoBtn.setVisibility(View.VISIBLE);
                } else {
                    exitLoBtn.setVisibility(View.GONE);
                }

            }
        });
        exitLoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before the copies below, so after exit User holds the caregiver's own name,
                // points, username, rating and gender rather than the viewed member's.
                CaregiverManager.getInstance().setMemberProfileId(null, mContext);
                User.getInstance().setDisplayName(CaregiverManager.getInstance().getDisplayName());
                User.getInstance().setTotalRewardsPoints(CaregiverManager.getInstance().getTotalRewardsPoints());
                User.getInstance().setUsername(CaregiverManager.getInstance().getUsername());
                User.getInstance().setStarsRating(CaregiverManager.getInstance().getStarsRating());
                User.getInstance().setGenderShortName(CaregiverManager.getInstance().getGenderShortName());
                // Started from the view's own context with no extra flags.
                Intent intent = new Intent(mContext, HomeActivity.class);
                mContext.startActivity(intent);
            }
        });

    }
}
