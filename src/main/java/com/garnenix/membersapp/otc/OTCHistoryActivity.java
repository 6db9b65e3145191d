/*
 * Shows OTC order information in content_frame using one of two fragments, chosen by the key found
 * in the launching intent's extras. An "otcHistory" extra loads the order list, and an "otcOrder"
 * extra loads the detail of a single order. When both are present, the history list takes
 * precedence because it is checked first. Each branch logs an analytics event that depends on
 * OTCMainActivity.selectedCatalog, and for the non-OTC catalog the screen title is also set to the
 * A Tu Mesa string. Without either key the layout is shown with an empty frame.
 */
package com.garnenix.membersapp.otc;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.model.OTCHistory;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.otc.fragments.OTCOrderDetailFragment;
import com.garnenix.membersapp.otc.fragments.OTCOrdersFragment;

public class OTCHistoryActivity extends MMMActivityHeaderReadOnly {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_history);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("otcHistory")){
                boolean isInOTCContext = OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG;
                if (isInOTCContext) {
                    addFirebaseAnalitycsEvent("otc_order_history");
                } else {
                    addFirebaseAnalitycsEvent("a_tu_mesa_order_history");
                    setATuMesaTitle();
                }

                OTCHistory otcHistory = (OTCHistory)extras.getSerializable("otcHistory");
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Using replace instead of add keeps content_frame to a single fragment.
                transaction.replace(R.id.content_frame, OTCOrdersFragment.getInstance(otcHistory));
                transaction.commit();

            } else  if (extras.containsKey("otcOrder")){

                if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
                    addFirebaseAnalitycsEvent("otc_last_order_details");
                } else {
                    addFirebaseAnalitycsEvent("a_tu_mesa_last_order_details");
                    setATuMesaTitle();
                }

                OTCOrder otcOrder = (OTCOrder)extras.getSerializable("otcOrder");
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, OTCOrderDetailFragment.getInstance(otcOrder));
                transaction.commit();
            }
        }
    }

    /**
     * Sets both the activity title and the action bar title, since the action bar can be missing
     * and is null-checked.
     */
    private void setATuMesaTitle() {
        setTitle(R.string.aTuMesa);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!= null) {
            actionBar.setTitle(R.string.aTuMesa);
        }
    }
}
