/*
 * Hosts the hospitalizations list by putting HospitalizationsListFragment.getInstance() into
 * content_frame once the layout is set, after logging an analytics event.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.userActivities.userHealthActivities.fragments.HospitalizationsListFragment;

public class HospitalizationsActivity extends MMMActivityHeaderReadOnly {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalizations);

        addFirebaseAnalitycsEvent(" ");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, HospitalizationsListFragment.getInstance());
        transaction.commit();
    }

    /**
     * Every options item, including the toolbar's up arrow, acts as back, and the event is always
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.onBackPressed();
        return true;
    }
}
