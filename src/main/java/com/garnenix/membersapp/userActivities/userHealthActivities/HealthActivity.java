/*
 * Builds the health menu from the signed-in user's feature flags and turns each tap into either
 * opening a screen from cached data or asking MMMIntentService to fetch that data. Every fetch
 * method first shows the shared progress dialog. On the cached path it dismisses the dialog and
 * starts the target activity itself. On the fetch path it leaves the dialog open; the receiver
 * fields, each built with this activity as its SpinnerDialog, listen for the matching service
 * action only between onResume and onPause. Requests are made for the caregiver's member profile
 * id in read-only mode, and for the user's beneficiary protected id otherwise.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.EncountersReceiver;
import com.garnenix.membersapp.broadcastReceivers.LabResultReceiver;
import com.garnenix.membersapp.broadcastReceivers.PcpMedicationsReceiver;
import com.garnenix.membersapp.broadcastReceivers.PreventiveCareReceiver;
import com.garnenix.membersapp.broadcastReceivers.StarsInformationReceiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.HeaderReadOnly;
import com.garnenix.membersapp.components.MenuItemAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyStarsActivity;

import java.util.ArrayList;

public class HealthActivity extends MMMActivity implements SpinnerDialog {

    /**
     * Shared by every fetch method and by OnProgressDismiss; it holds whichever dialog
     * OnProgressShow created last.
     */
    ProgressDialog progress;
    final PreventiveCareReceiver preventiveCareReceiver = new PreventiveCareReceiver(this);
    /**
     * Starts with the PCP type, but _getEncounters and _getMemberEncounters both overwrite it
     * before each request, so this one instance carries the type of the latest tap.
     */
    final EncountersReceiver encountersReceiver = new EncountersReceiver(Constants.EncounterType.PCP, this);
    final PcpMedicationsReceiver pcpMedicationsReceiver = new PcpMedicationsReceiver(this);
    private StarsInformationReceiver starsInformationReceiver = new StarsInformationReceiver(this);
    private final LabResultReceiver labResultReceiver = new LabResultReceiver(this);

    /**
     * Creates a new indeterminate dialog on each call, with the "checking data" text set in the
     * activity's tf typeface through a span, and stores it in progress.
     */
    @Override
    public void OnProgressShow() {

        progress = new ProgressDialog(this);
        progress.setTitle("");
        String itemTitle = getString(R.string.checking_data);
        SpannableStringBuilder SS = new SpannableStringBuilder(itemTitle);
        CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", tf);
        // The span covers the whole string, from 0 to its length, so the entire message uses the
        // custom typeface.
        SS.setSpan(boldSpan, 0, itemTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        progress.setMessage(SS);
        progress.setIndeterminate(true);
        progress.show();
    }

    /**
     * Dismisses whatever dialog progress refers to, so OnProgressShow must have run first or
     * progress is still null.
     */
    @Override
    public void OnProgressDismiss() {

        progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health);

        HeaderReadOnly headerReadOnly = findViewById(R.id.header_view_read_only_layout);
        // The read-only header is shown only while the caregiver manager reports read-only mode;
        // the same check later picks which id each request is sent for.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            headerReadOnly.setVisibility(View.VISIBLE);
        } else {
            headerReadOnly.setVisibility(View.GONE);
        }


        final ListView menuList = findViewById(R.id.list_menu_health_home);

        // Four entries are always present (PCP encounters, specialists, medication list, lab
        // results); the other four appear only when the user has the matching feature. The menu
        // therefore holds between four and eight entries in this order.
        final ArrayList<MenuItem> menuItems = new ArrayList<>();
        if (User.hasFeature(FeaturesConstants.ViewPreventiveCareMeasures)) {
            menuItems.add(new MenuItem("health_preventive_care", getResources().getString(R.string.health_preventive_care)));
        }
        menuItems.add(new MenuItem("health_pcp_encounters", getResources().getString(R.string.health_pcp_encounters)));
        menuItems.add(new MenuItem("health_specialists_encounters", getResources().getString(R.string.health_specialists_encounters)));
        if (User.hasFeature(FeaturesConstants.ViewHospitalizations)) {
            menuItems.add(new MenuItem("health_hospitalizations", getResources().getString(R.string.health_hospitalizations)));
        }

        if (User.hasFeature(FeaturesConstants.ViewCAMPs)) {
            menuItems.add(new MenuItem("health_camp_encounters", getResources().getString(R.string.health_encounter_camps)));
        }

        menuItems.add(new MenuItem("health_medication_list", getResources().getString(R.string.health_medication_list)));

        if (User.hasFeature(FeaturesConstants.ViewMyStars)) {
            menuItems.add(new MenuItem("health_my_stars", getResources().getString(R.string.profile_my_stars)));
        }

        menuItems.add(new MenuItem("menu_lab_results", getResources().getString(R.string.menu_lab_results)));

        menuList.setAdapter(new MenuItemAdapter(HealthActivity.this, menuItems));

        menuList.setClickable(true);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is looked up by its string id rather than by position, because hidden
                // entries shift positions. Without preventive care and hospitalizations, for
                // example, position 0 is PCP encounters and position 2 is medication list.
                final MenuItem item = (MenuItem) menuList.getItemAtPosition(position);
                String itemTarget = item.getId();

                // The ids here must match the ids given to MenuItem above character for character;
                // an id with no case is silently ignored.
                switch (itemTarget) {

                    case "health_preventive_care":
                        _getPreventiveCare();
                        break;
                    case "health_pcp_encounters":
                        _getEncounters(Constants.EncounterType.PCP);
                        break;
                    case "health_specialists_encounters":
                        _getEncounters(Constants.EncounterType.Specialist);
                        break;
                    case "health_hospitalizations":
                        openHospitalizations();
                        break;
                    case "health_camp_encounters":
                        _getMemberEncounters(Constants.EncounterType.CAMP);
                        break;
                    case "health_medication_list":
                        _getPcpMedications();
                        break;
                    case "health_my_stars":
                        _getStarsInformation();
                        break;
                    case "menu_lab_results":
                        _getLabResults();
                        break;
                }

            }
        });

        //Google Analytics
        Bundle bundle = new Bundle();

        ((App) getApplication()).getDefaultTracker().logEvent(
                Constants.GoogleAnalytics.Health.Main,
                bundle);

    }

    private void openHospitalizations() {
        startActivity(new Intent(getApplicationContext(), HospitalizationsActivity.class));
    }

    /**
     * Either opens PreventiveCareActivity at once or starts the service request and leaves the
     * dialog for the broadcast that preventiveCareReceiver listens for.
     */
    private void _getPreventiveCare() {
        OnProgressShow();

        //if the data has been cached and it is not too old then get it from the DB
        //else fetch a new data from the server
        Boolean getFromDB = Helper.getPreventiveCareFlagStatus(getApplicationContext());

        // On the cached path the dialog is closed before the activity starts, so it is not left
        // over this screen.
        if (getFromDB) {
            progress.dismiss();
            startActivity(new Intent(getApplicationContext(), PreventiveCareActivity.class));
        } else {

            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetPreventiveCare(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetPreventiveCare(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }
        }
    }

    /**
     * Shared by the PCP and specialist entries; encounterType selects the cache flag, the extra
     * passed to EncountersActivity, and the type sent to the service.
     */
    private void _getEncounters(int encounterType) {
        OnProgressShow();
        // Set before any branch, so the receiver already holds this type if the service answers.
        encountersReceiver.setEncounterType(encounterType);
        //if the data has been cached and it is not too old then get it from the DB
        //else fetch a new data from the server
        Boolean getFromDB = Helper.getEncountersFlagStatus(getApplicationContext(), encounterType);

        if (getFromDB) {
            progress.dismiss();
            Intent intentEncounters = new Intent(getApplicationContext(), EncountersActivity.class);
            // EncountersActivity receives the type under the "EncounterType" key, so one activity
            // serves both PCP and specialist lists.
            intentEncounters.putExtra("EncounterType", encounterType);
            startActivity(intentEncounters);

        } else {

            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetEncounters(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId(), encounterType);
            } else {
                MMMIntentService.startActionGetEncounters(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId(), encounterType);
            }
        }
    }

    /**
     * Unlike the other fetch methods, this one checks no cache flag and always starts a service
     * request.
     */
    private void _getMemberEncounters(int encounterType) {
        OnProgressShow();
        encountersReceiver.setEncounterType(encounterType);

        // The dialog is dismissed straight after being shown, so no spinner stays up while this
        // request runs.
        progress.dismiss();

        // camp encounters are requested with the service's type code 1
        if (encounterType == Constants.EncounterType.CAMP) {
            encounterType = 1;
        }

        // The receiver keeps the CAMP constant, while the service receives the remapped value.
        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionGetMemberEncounters(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId(), encounterType);
        } else {
            MMMIntentService.startActionGetMemberEncounters(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId(), encounterType);
        }
    }

    /**
     * Follows the same cache-or-fetch pattern as preventive care, ending in PcpMedicationsActivity
     * or the getPcpMedications broadcast.
     */
    private void _getPcpMedications() {
        OnProgressShow();

        //if the data has been cached and it is not too old then get it from the DB
        //else fetch a new data from the server
        Boolean getFromDB = Helper.getPcpMedicationsFlagStatus(getApplicationContext());

        if (getFromDB) {
            progress.dismiss();
            startActivity(new Intent(getApplicationContext(), PcpMedicationsActivity.class));
        } else {
            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetPcpMedications(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetPcpMedications(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }
        }
    }

    private void _getStarsInformation() {
        OnProgressShow();

        //if the data has been cached and it is not too old then get it from the DB
        //else fetch a new data from the server
        Boolean getFromDB = Helper.getStarsInformationFlagStatus(getApplicationContext());

        // Here the activity starts before the dialog is dismissed, the reverse of the order used
        // in the other cached branches.
        if (getFromDB) {

            startActivity(new Intent(getApplicationContext(), MyStarsActivity.class));
            progress.dismiss();

        } else {
            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetStarsInformation(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetStarsInformation(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }
        }
    }

    /**
     * Follows the same cache-or-fetch pattern, opening LabResultActivity or requesting the list
     * that labResultReceiver listens for.
     */
    private void _getLabResults() {

        OnProgressShow();

        //  if the data has been cached and it is not too old then get it from the DB
        //  else fetch a new data from the server
        Boolean getFromDB = Helper.getLabResultListFlagStatus(getApplicationContext());

        if (getFromDB) {

            progress.dismiss();

            startActivity(new Intent(getApplicationContext(), LabResultActivity.class));

        } else {
            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetLabResultList(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetLabResultList(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }
        }
    }

    /**
     * Each action string must match one the service broadcasts. Registering here means results
     * arrive only while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver((preventiveCareReceiver), new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getPreventiveCare"));
        registerReceiver((encountersReceiver), new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getEncounters"));
        registerReceiver((pcpMedicationsReceiver), new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getPcpMedications"));
        registerReceiver((starsInformationReceiver), new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getStarsInformation"));
        registerReceiver((labResultReceiver), new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getLabResultList"));
    }

    /**
     * Every receiver registered in onResume has to be unregistered here. Adding a receiver to only
     * one of the two methods would leak it or make unregisterReceiver throw
     * IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(preventiveCareReceiver);
        unregisterReceiver(encountersReceiver);
        unregisterReceiver(pcpMedicationsReceiver);
        unregisterReceiver(starsInformationReceiver);
        unregisterReceiver(labResultReceiver);
    }

}
