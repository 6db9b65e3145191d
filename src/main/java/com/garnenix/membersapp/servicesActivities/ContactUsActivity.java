/*
 * Shows a read-only contact list. onCreate builds MenuItem rows from string resources and hands
 * them to MenuItemContactUsAdapter for the ListView. It shows the read-only header only when
 * CaregiverManager reports read-only mode, then logs an analytics event.
 * onRequestPermissionsResult handles the answer to a permission request identified by
 * UIHelper.PHONE_CALL_REQUEST and calls UIHelper.performPhoneCall only when the first permission
 * was granted.
 */
package com.garnenix.membersapp.servicesActivities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.HeaderReadOnly;
import com.garnenix.membersapp.components.MenuItemContactUsAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;

import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends MMMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        HeaderReadOnly readOnly = findViewById(R.id.header_view_read_only_layout);
        // The header is visible only while CaregiverManager is in read-only mode; otherwise it is
        // removed from the layout entirely.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            readOnly.setVisibility(View.VISIBLE);
        } else {
            readOnly.setVisibility(View.GONE);
        }

        ListView listView = findViewById(R.id.menu_list_contact_us);

        String phone1 =  getString(R.string.edit_info_text_info_tel1);
        String phone2 = getString(R.string.edit_info_text_info_tel2);
        String emergencyPhone = getString(R.string.edit_info_text_info_emergency);

        // Rows appear in insertion order: area, charges, the optional emergency row, member
        // services, then email. The list therefore has five rows when the emergency string has
        // text and four when it is empty.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem("area_metro", getString(R.string.contact_us_area), phone1));
        menuItems.add(new MenuItem("area_metro", getString(R.string.contact_us_charges), phone2));

        if (!emergencyPhone.isEmpty()) {
            menuItems.add(new MenuItem("area_metro", getString(R.string.contact_us_emergency), emergencyPhone));
        }

        // Only this row carries the member_services key; every other row uses area_metro.
        menuItems.add(new MenuItem("member_services", getString(R.string.contact_us_member_services), getString(R.string.contact_us_member_services_phone)));
        menuItems.add(new MenuItem("area_metro", getString(R.string.contact_us_email), getString(R.string.edit_info_text_predefined_email)));


        MenuItemContactUsAdapter menuItemAdapter = new MenuItemContactUsAdapter(this, menuItems);
        listView.setAdapter(menuItemAdapter);

        // Log the screen event to analytics.
        App application = (App) getApplication();

        Bundle params = new Bundle();
        application.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Services.ContactUs, params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored. On a grant, performPhoneCall gets null
        // as its second argument, so nothing about the tapped row is passed from here.
        if (requestCode == UIHelper.PHONE_CALL_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UIHelper.performPhoneCall(this, null);
            } else {
                Log.d("CONTACT", "Call Permission Not Granted");
            }
        }
    }
}
