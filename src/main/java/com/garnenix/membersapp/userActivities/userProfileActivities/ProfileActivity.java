package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.SettingsActivity;
import com.garnenix.membersapp.common.AffiliatesPcp;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Caregiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.profile.RegistrationActivity;

/**
 * The signed-in user's profile. A member (or a caregiver viewing a member) sees the personal
 * information, the plan card, the PCP and the caregivers; a caregiver sees his own personal
 * information. Each part is filled when its broadcast arrives; the settings button opens
 * SettingsActivity.
 */
public class ProfileActivity extends MMMActivityHeaderReadOnly {

    private static final String PREFIX = "com.garnenix.membersapp.common.MMMIntentService.";
    private static final String[] ACTIONS = {"getPersonalInformation", "getCardInformation", "getPCP", "getMyCaregivers", "getCaregiverPersonalInformation"};

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("result", 8) != 28) {
                String reason = intent.getStringExtra("fail-reasons");
                ((TextView) findViewById(R.id.profile_info)).append("\n" + (reason != null ? reason : getString(R.string.error_network)));
                return;
            }
            User user = User.getInstance();
            switch (intent.getAction().substring(PREFIX.length())) {
                case "getPersonalInformation":
                    StringBuilder info = new StringBuilder(getString(R.string.profile_phone, user.getMainPhoneNumber()));
                    for (Beneficiary.Address address : user.getBeneficiary().getAddresses()) {
                        info.append('\n').append(address.getAddressLine1()).append(", ").append(address.getCountryName())
                                .append(' ').append(address.getZipCode());
                    }
                    ((TextView) findViewById(R.id.profile_info)).setText(info);
                    break;
                case "getCardInformation":
                    showCard(R.id.profile_card_front, user.getFrontCardImage());
                    showCard(R.id.profile_card_back, user.getBackCardImage());
                    break;
                case "getPCP":
                    AffiliatesPcp pcp = user.getAffiliatesPcp();
                    ((TextView) findViewById(R.id.profile_pcp)).setText(Helper.getPcpEmpty() ? getString(R.string.empty_list)
                            : pcp.getName() + "\n" + pcp.getSpecialty() + "\n" + pcp.getPhoneNumber());
                    break;
                case "getMyCaregivers":
                    StringBuilder names = new StringBuilder();
                    for (Caregiver caregiver : user.getCaregivers()) {
                        names.append(caregiver.getFirstName()).append(' ').append(caregiver.getLastName()).append('\n');
                    }
                    ((TextView) findViewById(R.id.profile_caregivers)).setText(names.length() == 0 ? getString(R.string.empty_list) : names.toString().trim());
                    break;
                case "getCaregiverPersonalInformation":
                    Caregiver me = user.getCaregiver();
                    ((TextView) findViewById(R.id.profile_info)).setText(me.getFirstName() + " " + me.getLastName()
                            + "\n" + me.getEmail() + "\n" + me.getPhoneNumber());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        User user = User.getInstance();
        ((TextView) findViewById(R.id.profile_name)).setText(user.getDisplayName());
        ((TextView) findViewById(R.id.profile_username)).setText(user.getUsername());
        findViewById(R.id.profile_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        // The member's clinical information (chronic conditions and drugs) opens from the profile it belongs to.
        View clinicalInfo = findViewById(R.id.profile_clinical_info);
        clinicalInfo.setVisibility(user.isMember() || CaregiverManager.getInstance().isInReadOnlyMode() ? View.VISIBLE : View.GONE);
        clinicalInfo.setOnClickListener(v -> startActivity(new Intent(this, ClinicalInfoActivity.class)));
        // RegistrationActivity's conversions, for the user's own account: a member becomes a caregiver too, a caregiver a member too.
        boolean own = !CaregiverManager.getInstance().isInReadOnlyMode();
        offerConversion(R.id.profile_become_caregiver, own && user.isMember() && !user.isCaregiver(), "becomeCaregiver");
        offerConversion(R.id.profile_become_member, own && user.isCaregiver() && !user.isMember(), "becomeAffiliate");

        // The requests pick the viewed member in read-only mode (RestAPIClient.id()).
        String id = user.getBeneficiaryProtectedIdForATuMesa();
        if (user.isMember() || CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionGetPersonalInformation(getApplicationContext(), id);
            MMMIntentService.startActionGetCardInformation(getApplicationContext(), id);
            MMMIntentService.startActionGetPCP(getApplicationContext(), id);
            MMMIntentService.startActionGetMyCaregivers(getApplicationContext(), id);
        } else {
            MMMIntentService.startActionGetCaregiverPersonalInformation(getApplicationContext());
        }
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Profile.Main, null);
    }

    private void offerConversion(int buttonId, boolean offered, String extra) {
        View button = findViewById(buttonId);
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            startActivity(new Intent(this, RegistrationActivity.class).putExtra(extra, true));
            finish();
        });
    }

    private void showCard(int viewId, String base64Png) {
        byte[] png = Base64.decode(base64Png, Base64.DEFAULT);
        ((ImageView) findViewById(viewId)).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(PREFIX + action);
        }
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
