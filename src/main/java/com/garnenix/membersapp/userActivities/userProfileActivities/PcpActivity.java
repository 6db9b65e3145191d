/*
 * Shows the primary care physician already held on the User singleton, making no request of its
 * own: each AffiliatesPcp field goes into its own TextView, and the address, NPI and effective
 * date are formatted through string resources.
 */
package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.os.Bundle;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.AffiliatesPcp;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;

/**
 * The member's primary care physician, as stored on User by the getPCP request; the phone number
 * can be called.
 */
public class PcpActivity extends MMMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcp);

        AffiliatesPcp pcp = User.getInstance().getAffiliatesPcp();
        // With no PCP on the user, only the name view gets the no-PCP text. The other views keep
        // their layout contents, and the phone is never made callable.
        if (pcp == null) {
            ((TextView) findViewById(R.id.tv_pcp_name)).setText(R.string.pcp_no_associated);
            return;
        }
        ((TextView) findViewById(R.id.tv_pcp_name)).setText(pcp.getName());
        ((TextView) findViewById(R.id.tv_pcp_specialty)).setText(pcp.getSpecialty());
        ((TextView) findViewById(R.id.tv_pcp_address)).setText(getString(R.string.pcp_address, pcp.getAddress(), pcp.getCity(), pcp.getZipCode()));
        ((TextView) findViewById(R.id.tv_pcp_npi)).setText(getString(R.string.pcp_npi, pcp.getNpi()));
        ((TextView) findViewById(R.id.tv_pcp_effective_date)).setText(getString(R.string.pcp_effective_date, UIHelper.maskUtcTime(pcp.getEffectiveDate())));
        // The number is set before makePhoneCallable runs, so the helper works on the filled view.
        TextView phone = findViewById(R.id.tv_pcp_phone);
        phone.setText(pcp.getPhoneNumber());
        UIHelper.makePhoneCallable(this, phone);
    }
}
