package com.garnenix.membersapp;

import android.view.View;

import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.managers.CaregiverManager;

/**
 * A screen whose layout holds the caregiver's read-only header (header_view_read_only_layout):
 * shown while a caregiver views one of their members, hidden otherwise.
 */
public class MMMActivityHeaderReadOnly extends MMMActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        showHeaderReadOnly();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showHeaderReadOnly();
    }

    private void showHeaderReadOnly() {
        View headerReadOnly = findViewById(R.id.header_view_read_only_layout);
        if (headerReadOnly != null) {
            headerReadOnly.setVisibility(CaregiverManager.getInstance().isInReadOnlyMode() ? View.VISIBLE : View.GONE);
        }
    }
}
