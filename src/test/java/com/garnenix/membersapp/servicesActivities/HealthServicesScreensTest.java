/*
 * Robolectric tests checking that the health and services hubs build their menus from the
 * signed-in member's features. They also check that the services hub's EOB entry fetches the EOBs
 * before opening EOBActivity. The ids helper turns a menu list into its ordered MenuItem ids, so
 * each assertion checks both which entries appear and in what order.
 */
package com.garnenix.membersapp.servicesActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5: the health and services hubs open, build their menus from the features, and reach their screens. */
@RunWith(RobolectricTestRunner.class)
public class HealthServicesScreensTest {

    @Before
    public void setUp() {
        // Only the server starts here; each test signs in itself because the menus depend on who
        // is signed in.
        StandIn.server();
    }

    /**
     * The cast assumes every adapter item is a MenuItem, and any other item fails the test.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((MenuItem) adapter.getItem(i)).getId());
        return ids;
    }

    @Test
    public void healthMenuFollowsTheFeatures() {
        StandIn.signIn("ana.rivera", "Member#101"); // every health feature
        // The activity is built after sign-in because the menu reads the member's features during
        // setup.
        HealthActivity ana = Robolectric.buildActivity(HealthActivity.class).setup().get();
        // A member with every health feature sees all eight entries.
        assertEquals(Arrays.asList("health_preventive_care", "health_pcp_encounters", "health_specialists_encounters",
                "health_hospitalizations", "health_camp_encounters", "health_medication_list", "health_my_stars", "menu_lab_results"),
                ids((ListView) ana.findViewById(R.id.list_menu_health_home)));

        StandIn.signIn("luis.ortiz", "Member#102"); // no hospitalizations (15088), no CAMPs (15008)
        // Signing in again within the test and building a new activity shows the second member's
        // menu, with two entries gone.
        HealthActivity luis = Robolectric.buildActivity(HealthActivity.class).setup().get();
        assertEquals(Arrays.asList("health_preventive_care", "health_pcp_encounters", "health_specialists_encounters",
                "health_medication_list", "health_my_stars", "menu_lab_results"),
                ids((ListView) luis.findViewById(R.id.list_menu_health_home)));
    }

    @Test
    public void servicesHomeFetchesTheEobsAndOpensEobActivity() {
        StandIn.signIn("ana.rivera", "Member#101");
        Application app = RuntimeEnvironment.getApplication();
        ServicesHomeActivity services = Robolectric.buildActivity(ServicesHomeActivity.class).setup().get();
        ListView menu = services.findViewById(R.id.list_menu_services_home);
        // Finding the position by id keeps the tap on the EOB entry even when features remove
        // entries before it.
        int eob = ids(menu).indexOf("services_eob");
        menu.performItemClick(menu.getChildAt(eob), eob, eob);

        // The tap only sends getEOB; EOBActivity is started from the answer.
        assertEquals(28, StandIn.awaitBroadcast("getEOB").getIntExtra("result", -1));
        // Idling runs the receiver that starts the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EOBActivity.class.getName(), next.getComponent().getClassName());
        // The member's three EOBs reach the new screen's list.
        assertEquals(3, Robolectric.buildActivity(EOBActivity.class, next).setup().get().<ListView>findViewById(R.id.listView).getAdapter().getCount());
    }
}
