/*
 * Renders the stars summary once in onCreate from the StarsInfo already held on User, with no
 * request of its own. The rating bar and the numeric text both show getStarsRating, and each
 * measure becomes a two-line row. With no StarsInfo, the bar and text keep their layout values and
 * the list shows its empty view.
 */
package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.StarsInfo;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthRows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member's stars rating (getStarsInformation) and the measures behind it, each completed
 * with its date or pending.
 */
public class MyStarsActivity extends MMMActivityHeaderReadOnly {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stars);

        StarsInfo starsInfo = User.getInstance().getStarsInfo();
        List<Map<String, String>> rows = new ArrayList<>();
        // The bar and the text read the same value, so they always agree.
        if (starsInfo != null) {
            ((RatingBar) findViewById(R.id.stars_rating)).setRating(starsInfo.getStarsRating());
            ((TextView) findViewById(R.id.stars_value)).setText(String.valueOf(starsInfo.getStarsRating()));
            // A null measure list leaves rows empty even when a rating is shown.
            if (starsInfo.getStarMeasures() != null) {
                for (StarsInfo.StarMeasure measure : starsInfo.getStarMeasures()) {
                    // A completed measure shows its masked completion date; any other measure
                    // shows the pending text, whatever date it carries.
                    rows.add(HealthRows.row(measure.getName(), measure.isCompleted()
                            ? getString(R.string.stars_measure_completed, UIHelper.maskUtcTime(measure.getCompletedDate()))
                            : getString(R.string.stars_measure_pending)));
                }
            }
        }
        ListView list = findViewById(R.id.list_star_measures);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(HealthRows.adapter(this, rows));
    }
}
