/*
 * Drives HealthActivity under Robolectric against the server from StandIn.server(), with
 * ana.rivera signed in, and checks each health menu entry. A test taps an entry with tap, waits in
 * after for the named broadcast to carry a result extra of 28, then builds the screen that the tap
 * started with open and reads its rows through titles. Tests reach server.state() to add encounter
 * records or clear tokens before tapping. Each test checks the order broadcast, main-looper idle,
 * started activity, because open only reads the started-activity queue after the looper has run.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.userActivities.userProfileActivities.ClinicalInfoActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyStarsActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.ProfileActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Issue 7: each health job from HealthActivity (clinical information from the profile) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

    /**
     * Its shadow exposes the queues of started activities and services, which open and the cache
     * test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private HealthActivity health;

    @Before
    public void setUp() {
        // Each test gets a server handle and a signed-in member before HealthActivity is built,
        // and setup() carries it through create, start and resume.
        server = StandIn.server();
        StandIn.signIn("ana.rivera", "Member#101");
        health = Robolectric.buildActivity(HealthActivity.class).setup().get();
    }

    /** Taps the health menu entry with that id. */
    private void tap(String id) {
        // Scans the menu adapter for the MenuItem whose getId matches and clicks a freshly
        // inflated row, passing the position as both position and id.
        ListView menu = health.findViewById(R.id.list_menu_health_home);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getId().equals(id)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return;
            }
        }
        // An unknown id fails the test rather than returning quietly, so a renamed entry shows up
        // at once.
        fail("no entry " + id);
    }

    /** Waits for broadcast action with result 28, then opens the screen it started. */
    private <T extends Activity> T after(String action, Class<T> screen) {
        // The "result" extra defaults to -1, so a broadcast without it fails here just as a
        // different code does.
        assertEquals(28, StandIn.awaitBroadcast(action).getIntExtra("result", -1));
        return open(screen);
    }

    /** Builds the next started activity, which must be screen. */
    private <T extends Activity> T open(Class<T> screen) {
        // Idling first lets work posted to the main thread after the broadcast run, so the start
        // is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // starts made after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands the screen the extras the app set, such as
        // EncounterType.
        return Robolectric.buildActivity(screen, next).setup().get();
    }


    /** Row titles of a list filled through HealthRows. */
    @SuppressWarnings("unchecked")
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each item is cast to a map and its "title" read, so an adapter holding other item types
        // throws ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++) out.add(((Map<String, String>) adapter.getItem(i)).get("title"));
        return out;
    }

    @Test
    public void preventiveCareOpensAfterItsRequestThenFromTheCacheWithoutOne() {
        tap("health_preventive_care");
        PreventiveCareActivity care = after("getPreventiveCare", PreventiveCareActivity.class);
        // The spinner must already be closed once the request's result has come back.
        assertFalse(health.progress.isShowing());
        assertEquals(List.of("Annual flu vaccine", "Diabetic eye exam"), titles(care.findViewById(R.id.list_preventive_care)));

        tap("health_preventive_care"); // cached: no request, the screen opens at once
        // No service start is queued for the second tap, which tells a cached open apart from a
        // new request.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(health.progress.isShowing());
        // The first open call already removed the first start, so this start belongs to the second
        // tap.
        assertEquals(PreventiveCareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void encountersOfEachTypeOpenInTheirList() {
        tap("health_pcp_encounters");
        EncountersActivity pcp = after("getEncounters", EncountersActivity.class);
        // The screen is told the encounter type through the EncounterType extra: 1 for PCP here, 2
        // for specialists below.
        assertEquals(1, pcp.getIntent().getIntExtra("EncounterType", -1));
        // List equality keeps order and duplicates, so both rows with the same doctor must be
        // present.
        assertEquals(List.of("Dra. Marta Vega", "Dra. Marta Vega"), titles(pcp.findViewById(R.id.list_encounters)));

        tap("health_specialists_encounters");
        EncountersActivity specialists = after("getEncounters", EncountersActivity.class);
        assertEquals(2, specialists.getIntent().getIntExtra("EncounterType", -1));
        assertEquals(List.of("Dr. Jose Cruz", "Dra. Sofia Nieves"), titles(specialists.findViewById(R.id.list_encounters)));

        for (int id : new int[]{9301, 9302}) // two CAMP encounters of ana's own
            server.state().records("encounters").add(JsonParser.parseString("{'beneficiaryProtectedId': 'bp-7f3a91c2', 'encounterId': " + id
                    + ", 'encounterProtectedId': 'enc-" + id + "', 'encounterType': 3, 'encounterDate': '2024-08-01T09:00:00', 'pcp': {'name': 'CAMP " + id + "'}}"));
        tap("health_camp_encounters"); // asked with the service's code 1, listed as CAMP (3)
        EncountersActivity camps = after("getEncounters", EncountersActivity.class);
        assertEquals(3, camps.getIntent().getIntExtra("EncounterType", -1));
        assertEquals(List.of("CAMP 9301", "CAMP 9302"), titles(camps.findViewById(R.id.list_encounters)));
    }

    @Test
    public void anEncounterOpensItsDetailAndIsRated() {
        tap("health_pcp_encounters");
        ListView list = after("getEncounters", EncountersActivity.class).findViewById(R.id.list_encounters);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // enc-9001, not rated yet
        EncounterDetailActivity detail = open(EncounterDetailActivity.class);
        assertEquals("Dra. Marta Vega", detail.<TextView>findViewById(R.id.encounter_pcp).getText().toString());
        assertEquals("Routine check-up", detail.<TextView>findViewById(R.id.encounter_diagnoses).getText().toString());

        // Rates the first PCP encounter with 5 stars and then looks for the record with id 9001.
        rate(detail, 5, "Very kind", 9001);

        // A CAMP encounter: the stand-in's beneficiary route refuses it, the member-encounters route rates it.
        server.state().records("encounters").add(JsonParser.parseString("{'beneficiaryProtectedId': 'bp-7f3a91c2', 'encounterId': 9301,"
                + " 'encounterProtectedId': 'enc-9301', 'encounterType': 3, 'encounterDate': '2024-08-01T09:00:00', 'pcp': {'name': 'CAMP 9301'}}"));
        // The CAMP record is added only after the first rating, so it is the only row and sits at
        // position 0.
        tap("health_camp_encounters");
        list = after("getEncounters", EncountersActivity.class).findViewById(R.id.list_encounters);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        rate(open(EncounterDetailActivity.class), 4, "Clear advice", 9301);
    }

    /** Rates from the detail's dialog: the stars show at once, the dialog reopens read-only, the stand-in holds the rating. */
    private void rate(EncounterDetailActivity detail, int stars, String comments, int encounterId) {
        // Idling after the click lets the dialog appear before getLatestDialog reads it.
        detail.findViewById(R.id.btn_rate_encounter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rate_rating)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.rate_comments)).setText(comments);
        // The positive button sends the rating. The test then waits for the rateEncounter
        // broadcast and idles so the toast and dismissal run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(28, StandIn.awaitBroadcast("rateEncounter").getIntExtra("result", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.rate_encounter_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // A delta of 0 demands exactly the star count that was sent.
        assertEquals(stars, detail.<RatingBar>findViewById(R.id.encounter_rating).getRating(), 0);
        detail.findViewById(R.id.btn_rate_encounter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second click on the rate button opens a new dialog, and its rating bar must now be an
        // indicator.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).<RatingBar>findViewById(R.id.rate_rating).isIndicator()); // read-only now
        for (JsonElement e : server.state().records("encounters")) {
            JsonObject o = e.getAsJsonObject();
            // Only the record whose encounterId matches is checked. Its ratedEncounter object
            // holds starsRating and comments.
            if (o.get("encounterId").getAsInt() == encounterId) {
                assertEquals(stars, o.getAsJsonObject("ratedEncounter").get("starsRating").getAsInt());
                assertEquals(comments, o.getAsJsonObject("ratedEncounter").get("comments").getAsString());
            }
        }
    }

    @Test
    public void hospitalizationsAreFetchedByTheirList() {
        tap("health_hospitalizations");
        // No broadcast is awaited: the tap opens the list at once, and the list screen fetches its
        // own rows.
        HospitalizationsActivity stays = open(HospitalizationsActivity.class);
        ListView list = stays.findViewById(R.id.list_hospitalizations);
        // The adapter stays null until the fetch completes, so the test polls for it before
        // reading titles.
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Hospital Auxilio Mutuo", "Centro Medico de Caguas"), titles(list));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner
    }

    @Test
    public void medicationsStarsAndLabResultsWithADetail() {
        tap("health_medication_list");
        PcpMedicationsActivity meds = after("getPcpMedications", PcpMedicationsActivity.class);
        assertEquals(List.of("Metformin 500 mg", "Lisinopril 10 mg"), titles(meds.findViewById(R.id.list_medications)));

        tap("health_my_stars");
        MyStarsActivity stars = after("getStarsInformation", MyStarsActivity.class);
        // The overall star rating is compared to 3.0 with a 0.01 tolerance. The measures list must
        // hold 5 rows.
        assertEquals(3.0f, stars.<RatingBar>findViewById(R.id.stars_rating).getRating(), 0.01f);
        assertEquals(5, stars.<ListView>findViewById(R.id.list_star_measures).getAdapter().getCount());

        tap("menu_lab_results");
        LabResultActivity labs = after("getLabResultList", LabResultActivity.class);
        ListView samples = labs.findViewById(R.id.listViewLaboratioresResult);
        assertEquals(3, samples.getAdapter().getCount());
        // Clicking the third sample (position 2) makes the lab list itself send
        // getLabResultDetail, whose spinner must close too.
        samples.performItemClick(samples.getAdapter().getView(2, null, samples), 2, 2);
        LabResultDetailActivity detail = after("getLabResultDetail", LabResultDetailActivity.class);
        assertFalse(labs.progress.isShowing());
        assertEquals(List.of("Glucose", "LDL Cholesterol"), titles(detail.findViewById(R.id.list_lab_tests)));
    }

    @Test
    public void clinicalInformationOpensFromTheProfile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_clinical_info).performClick();
        // Here the screen is opened before the broadcast is awaited, because the clinical screen
        // makes the request itself after opening.
        ClinicalInfoActivity info = open(ClinicalInfoActivity.class);
        assertEquals(28, StandIn.awaitBroadcast("getClinicalInformation").getIntExtra("result", -1));
        // Idling after the broadcast lets the result fill both lists.
        shadowOf(Looper.getMainLooper()).idle();
        ListView conditions = info.findViewById(R.id.list_conditions);
        assertEquals(2, conditions.getAdapter().getCount());
        // Condition rows are read through their cond_title view rather than titles, so that
        // adapter is not read as maps.
        assertEquals("Diabetes", ((TextView) conditions.getAdapter().getView(0, null, conditions).findViewById(R.id.cond_title)).getText().toString());
        assertEquals(List.of("Metformin 500 mg", "Lisinopril 10 mg"), titles(info.findViewById(R.id.list_drugs)));
    }

    @Test
    public void aFailedRequestShowsTheErrorAndClosesTheSpinner() {
        server.state().tokens.clear(); // the server no longer knows the app's token
        tap("health_medication_list");
        // With the token gone the broadcast must carry 8 instead of 28.
        assertEquals(8, StandIn.awaitBroadcast("getPcpMedications").getIntExtra("result", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(health.progress.isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The error dialog's standard message view must show the error_network string.
        assertEquals(health.getString(R.string.error_network), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failed request starts no screen and leaves the beneficiary's prescribed medications
        // null.
        assertNull(User.getInstance().getBeneficiary().getPrescriptedMedications());
    }
}
