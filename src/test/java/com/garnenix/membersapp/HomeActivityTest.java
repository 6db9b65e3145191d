/*
 * Robolectric tests of the Home screen. Each test signs in through StandIn, builds HomeActivity
 * and waits for its RecyclerView menu to fill, then reads card titles, badges and the intents the
 * cards start. The helpers lay the menu out on a tall fixed canvas so every card has a bound view
 * holder. open() drains earlier started activities before clicking, so the intent it returns
 * belongs to that click. The first account gets the health and rewards items, and the second gets
 * the affiliate and guides items instead. The last test follows Home to ProfileActivity and then
 * to SettingsActivity.
 */
package com.garnenix.membersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.userActivities.userProfileActivities.ProfileActivity;
import com.ixderen.pinlocklib.PinLockActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 5, Home: the menu, its badges, each item's screen, and Home → Profile → settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        PinLockActivity.logout(app); // no PIN: Home builds its UI at once
        // Resets the selected member profile id, so a value left by another test does not carry
        // over into Home.
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        Robolectric.setupContentProvider(PicassoProvider.class); // manifest providers do not start here
    }


    /** Signs in and opens Home once its menu (features + dynamic links) is built. */
    private HomeActivity home(String username, String password) {
        StandIn.signIn(username, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.rv_home);
        // This waits only for a first item. Items added later, such as the OTC card, need their
        // own wait, as in eachMenuItemOpensItsScreen.
        StandIn.waitFor(() -> menu.getAdapter().getItemCount() > 0);
        return home;
    }

    private static View card(RecyclerView menu, int position) {
        // Robolectric does not lay views out on its own. Measuring at 1080 by 20000 pixels makes
        // the list tall enough for every card to get a view holder, so
        // findViewHolderForAdapterPosition does not return null for cards further down.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 20000);
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(HomeActivity home) {
        RecyclerView menu = home.findViewById(R.id.rv_home);
        List<String> titles = new ArrayList<>();
        // Each card is laid out again through card(). The list keeps the adapter order, which the
        // badge test and open() use as positions.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) card(menu, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void menuFollowsTheFeaturesAndTheDynamicLinks() {
        // Telehealth comes from the dynamic links rather than a string resource, so it is matched
        // by its literal title.
        List<String> ana = titles(home("ana.rivera", "Member#101"));
        assertTrue(ana.toString(), ana.contains("Telehealth")); // the links asked with the profile's beneficiary id
        for (int id : new int[]{R.string.home_button_profile, R.string.home_button_health, R.string.home_button_reward,
                R.string.home_button_messages, R.string.home_button_calendar, R.string.home_button_contacts,
                R.string.home_button_services, R.string.home_button_PRESS, R.string.aTuMesa}) {
            assertTrue(ana.toString(), ana.contains(app.getString(id)));
        }
        assertFalse(ana.contains(app.getString(R.string.home_button_afiliate)));
        assertFalse(ana.contains(app.getString(R.string.home_button_guides)));

        List<String> carmen = titles(home("carmen.diaz", "Caregiver#103"));
        assertTrue(carmen.toString(), carmen.contains(app.getString(R.string.home_button_afiliate)));
        assertTrue(carmen.contains(app.getString(R.string.home_button_guides)));
        assertFalse(carmen.contains(app.getString(R.string.home_button_health)));
        assertFalse(carmen.contains(app.getString(R.string.home_button_reward)));
    }

    @Test
    public void badgesShowTheServersCounts() {
        HomeActivity home = home("ana.rivera", "Member#101");
        // Waits until StandIn broadcasts the counts call, whose intent carries the numbers sent to
        // Home. The main looper is then idled so Home handles the answer before the badges are
        // read.
        Intent counts = StandIn.awaitBroadcast("messageUnreadUncompletedPreventiveCareCount");
        shadowOf(Looper.getMainLooper()).idle();
        int unread = counts.getIntExtra("unreadMessagesCount", -1), preventive = counts.getIntExtra("uncompletedPreventiveCareCount", -1);
        // Positive counts give both badges a number to show, so the visibility and text checks
        // below are meaningful.
        assertTrue(unread > 0 && preventive > 0);

        RecyclerView menu = home.findViewById(R.id.rv_home);
        List<String> titles = titles(home);
        TextView messages = card(menu, titles.indexOf(app.getString(R.string.home_button_messages))).findViewById(R.id.badgeMessageText);
        TextView health = card(menu, titles.indexOf(app.getString(R.string.home_button_health))).findViewById(R.id.badgeMessageText);
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertEquals(String.valueOf(unread), messages.getText().toString());
        assertEquals(View.VISIBLE, health.getVisibility());
        assertEquals(String.valueOf(preventive), health.getText().toString());
        // The profile card has no counter, so its badge view stays GONE.
        assertEquals(View.GONE, card(menu, titles.indexOf(app.getString(R.string.home_button_profile))).findViewById(R.id.badgeMessageText).getVisibility());
    }

    /** Clicks the card titled title and returns the screen (or browser intent) it starts. */
    private Intent open(HomeActivity home, String title) {
        // Empties Robolectric's queue of started activities, so the intent read after the click is
        // the one it started and not one left from building Home or an earlier open.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        RecyclerView menu = home.findViewById(R.id.rv_home);
        // Positions come from titles(), so a card missing from the menu fails here with its title
        // rather than with a null view holder.
        int position = titles(home).indexOf(title);
        assertTrue(title, position >= 0);
        card(menu, position).performClick();
        Intent[] started = new Intent[1];
        // The queue is polled until an intent appears, for cards that start their screen after an
        // asynchronous step. The one-element array lets the lambda hand the intent out.
        StandIn.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        String p = "com.garnenix.membersapp.";
        Map<Integer, String> screens = new HashMap<>();
        screens.put(R.string.home_button_profile, p + "userActivities.userProfileActivities.ProfileActivity");
        screens.put(R.string.home_button_health, p + "userActivities.userHealthActivities.HealthActivity");
        screens.put(R.string.home_button_reward, p + "rewardsActivities.RewardsHomeActivity");
        screens.put(R.string.home_button_messages, p + "messageActivities.MessagesListActivity");
        screens.put(R.string.home_button_calendar, p + "messageActivities.CalendarActivity");
        screens.put(R.string.home_button_contacts, p + "directoryActivities.DirectoryHomeActivity");
        screens.put(R.string.home_button_services, p + "servicesActivities.ServicesHomeActivity");
        screens.put(R.string.home_button_PRESS, p + "PRESS.PRESSMainActivity");
        screens.put(R.string.aTuMesa, p + "otc.OTCMainActivity");
        // The aTuMesa card and the otc card both open OTCMainActivity.
        screens.put(R.string.otc, p + "otc.OTCMainActivity");

        HomeActivity ana = home("ana.rivera", "Member#101");
        StandIn.waitFor(() -> titles(ana).contains(app.getString(R.string.otc))); // added once the benefits plan says OTC
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            assertEquals(screen.getValue(), open(ana, app.getString(screen.getKey())).getComponent().getClassName());
        }
        // The Telehealth card opens a VIEW intent for a browser rather than an activity of the
        // app.
        Intent link = open(ana, "Telehealth");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.test/en/telehealth", link.getDataString()); // English app: the English title and URL

        HomeActivity carmen = home("carmen.diaz", "Caregiver#103");
        assertEquals(p + "userActivities.userProfileActivities.MyMembersActivity",
                open(carmen, app.getString(R.string.home_button_afiliate)).getComponent().getClassName());
        assertEquals(p + "userActivities.userProfileActivities.CaregiverGuideActivity",
                open(carmen, app.getString(R.string.home_button_guides)).getComponent().getClassName());
    }

    @Test
    public void homeOpensTheProfileAndTheProfileOpensTheSettings() {
        HomeActivity home = home("ana.rivera", "Member#101");
        Intent toProfile = open(home, app.getString(R.string.home_button_profile));
        // The profile is built from the exact intent Home started, so any extras Home passes are
        // present.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, toProfile).setup().get();
        assertEquals(User.getInstance().getDisplayName(), ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        // Idles only after both broadcasts, so the PCP answer has reached the profile before its
        // text is checked.
        StandIn.awaitBroadcast("getPCP");
        StandIn.awaitBroadcast("getCardInformation");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) profile.findViewById(R.id.profile_pcp)).getText().length() > 0);

        profile.findViewById(R.id.profile_settings).performClick();
        // The intent is read once, without polling, right after the click.
        Intent toSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // SettingsActivity hosts its fragment in android.R.id.content, and the preferences are
        // looked up there by key.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("prefChangePin"));
        assertNotNull(fragment.findPreference("mmm-language-notif"));
    }
}
