/*
 * Drives the directory home menu end to end in Robolectric against the StandIn server. The app is
 * started through SplashActivity so its settings are stored, and then the member signs in afresh.
 * Each menu entry is clicked in turn and the activity it starts is checked. The click helper finds
 * an entry by its MenuItem id and returns the next started activity, so the clicks are read back
 * in order. SpecialitiesActivity is built before the directory screen so that its error shows
 * while the plan's product is not yet loaded.
 */
package com.garnenix.membersapp.directoryActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.SplashActivity;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.servicesActivities.ContactUsActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.PcpActivity;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8, directory: the menu with its dynamic link, My PCP, the providers directory and contact us. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryHomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Clicks every row whose MenuItem id equals id, then waits until the application records a
     * started activity and returns that intent. The one-element array lets the lambda hand the
     * intent out of the wait.
     */
    private Intent click(ListView menu, String id) {
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (id.equals(((MenuItem) items.getItem(i)).getId())) menu.performItemClick(null, i, i);
        }
        Intent[] started = new Intent[1];
        StandIn.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void menuOpensTheLinkThePcpTheProvidersDirectoryAndContactUs() {
        StandIn.server();
        // Started as a user does, so the settings 103 (providers directory URL) are stored.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class)).setup();
        StandIn.waitFor(() -> Helper.getProvidersDirectoryUrl(app) != null);
        // Logging out and clearing the member profile id before signIn make the session below
        // start with no member chosen.
        PinLockActivity.logout(app);
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        StandIn.signIn("ana.rivera", "Member#101");
        // Drains every activity started so far, so later getNextStartedActivity calls see only
        // what the menu clicks start.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        Robolectric.buildActivity(SpecialitiesActivity.class).setup(); // before the plan's product is loaded
        assertEquals(app.getString(R.string.error_generic), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        DirectoryHomeActivity directory = Robolectric.buildActivity(DirectoryHomeActivity.class).setup().get();
        ListView menu = directory.findViewById(R.id.list_menu_directory_home);
        // The rows are read only once the menu has an adapter.
        StandIn.waitFor(() -> menu.getAdapter() != null);
        assertEquals(28, StandIn.awaitBroadcast("getBenefitsPlan").getIntExtra("result", -1)); // the plan's product
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) ids.add(((MenuItem) menu.getAdapter().getItem(i)).getId());
        // The fixed entries come first and last, with the dynamic link dl-1 placed between the
        // providers directory and contact us.
        assertEquals(Arrays.asList("menu_directory_pcp", "menu_directory_directory", "dl-1", "menu_directory_contact_us"), ids);

        Intent link = click(menu, "dl-1");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.test/en/telehealth", link.getDataString());

        Intent providers = click(menu, "menu_directory_directory");
        assertEquals(Intent.ACTION_VIEW, providers.getAction());
        // Only the path and query are compared, so the host taken from the stored settings does
        // not affect the check; the query carries lob, plan, product and lang.
        assertEquals("/static/directory?lob=1&plan=3&product=21&lang=en", providers.getData().getPath() + "?" + providers.getData().getQuery());

        assertEquals(ContactUsActivity.class.getName(), click(menu, "menu_directory_contact_us").getComponent().getClassName());

        Intent pcp = click(menu, "menu_directory_pcp"); // after getPCP
        assertEquals(PcpActivity.class.getName(), pcp.getComponent().getClassName());
        // The intent the PCP entry started is replayed into PcpActivity to check the name and
        // phone it displays.
        PcpActivity screen = Robolectric.buildActivity(PcpActivity.class, pcp).setup().get();
        assertEquals("Dra. Elena Marrero", ((TextView) screen.findViewById(R.id.tv_pcp_name)).getText().toString());
        assertEquals("7875551001", ((TextView) screen.findViewById(R.id.tv_pcp_phone)).getText().toString());
    }
}
