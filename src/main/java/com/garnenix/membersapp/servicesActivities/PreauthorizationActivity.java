/*
 * Shows the beneficiary's preauthorizations in an ExpandableListView fed by PreAuthAdapter, with
 * the android.R.id.empty view shown when there are no rows. Two listeners manage expansion. The
 * group click listener toggles a group itself, and the expand listener collapses the previously
 * expanded group, so only one group stays open.
 */
package com.garnenix.membersapp.servicesActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.components.HeaderReadOnly;
import com.garnenix.membersapp.components.PreAuthAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;

public class PreauthorizationActivity extends MMMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preauthorization);

        HeaderReadOnly readOnly = findViewById(R.id.header_view_read_only_layout);
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            readOnly.setVisibility(View.VISIBLE);
        } else {
            readOnly.setVisibility(View.GONE);
        }

        final ExpandableListView expListView = findViewById(R.id.preAuthListView);
        expListView.setEmptyView(findViewById(android.R.id.empty));
        PreAuthAdapter adapter = new PreAuthAdapter(this, User.getInstance().getBeneficiary().getPreAuthorizations());
        expListView.setAdapter(adapter);
        expListView.setGroupIndicator(null); // set group indicator to null

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A successful toggle returns true, which marks the click as handled so the list's
                // default expand/collapse does not also run.
                return expListView.isGroupExpanded(groupPosition) ? expListView.collapseGroup(groupPosition) : expListView.expandGroup(groupPosition);
            }
        });

        // Keeps only one group expanded at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Starts at -1, meaning no group has been expanded yet.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Trace: expanding group 2 and then group 5 collapses group 2 and stores 5.
                // Re-expanding group 5 after collapsing it skips the collapse, because 5 already
                // equals previousItem.
                if (groupPosition != previousItem)
                    expListView.collapseGroup(previousItem);
                previousItem = groupPosition;
            }
        });

        // Log the screen event to analytics.
        App application = (App) getApplication();

        Bundle params = new Bundle();
        application.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Services.PreAuth, params);
    }
}
