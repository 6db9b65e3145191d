/*
 * Robolectric tests that drive RewardsHomeActivity against the server that StandIn starts in
 * process. setUp signs a member in, opens the rewards screen and waits for the four requests the
 * screen sends, so every test starts with loaded lists. The catalogue test loads the global
 * settings first, so that the redeem address is known. It then opens an entry's page in
 * CaregiverGuideActivity, replays that page's form over plain HTTP, and checks that the lists and
 * points refresh once the page returns. The scan test feeds codes back as scanner results and
 * reads the dialog shown for each answer.
 */
package com.garnenix.membersapp.rewardsActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.handlers.ActionGetGlobalSettingsHandler;
import com.garnenix.membersapp.common.responses.ConfigurationParameter;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;
import com.garnenix.membersapp.userActivities.userProfileActivities.CaregiverGuideActivity;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 23, items 6 and 7: the rewards catalogue with its redeem page, and an activity's QR code, from Rewards against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh screen for each test, built in setUp after sign-in so that its first requests run as
     * that member.
     */
    private RewardsHomeActivity rewards;

    @Before
    public void setUp() {
        // The server must be up before sign-in and before the activity is built, because the
        // activity sends its requests during setup.
        StandIn.server();
        StandIn.signIn("ana.rivera", "Member#101"); // 175 points: 275 earned, 100 redeemed
        rewards = Robolectric.buildActivity(RewardsHomeActivity.class).setup().get();
        // Each result must be 28, as every successful request in these tests reports. The request
        // name is the failure message, so a failed load says which one failed.
        for (String name : new String[]{"getActivitiesList", "getCompletedActivities", "getRedeemedRewards", "getRewardsList"}) {
            assertEquals(name, 28, StandIn.awaitBroadcast(name).getIntExtra("result", -1));
        }
    }

    /**
     * The cast fails when the id is not a TextView, which makes a wrong id fail the test loudly.
     */
    private String text(int id) {
        return ((TextView) rewards.findViewById(id)).getText().toString();
    }

    @Test
    public void aCatalogRewardIsRedeemedOnItsPage() throws Exception {
        // REDEEM_REWARD_URL comes with the global settings ("103"), as the start screen asks them.
        new RestAPIClient(new RestApiClientInt<List<ConfigurationParameter>>() {
            // The answer goes through the same handler the app uses, which stores the settings
            // where Helper reads them back.
            public void response(List<ConfigurationParameter> r) { new ActionGetGlobalSettingsHandler(app).processGlobalSettings(r); }
            public void failure() { fail(); }
            public void failure(List<ConfigurationParameter> r) { fail(); }
        }, app).getConfigurations("103");
        // This polls for up to 10 s and idles the main looper so posted callbacks run. It never
        // fails by itself; a missing base only shows up later as the wrong page URL.
        long end = System.currentTimeMillis() + 10_000;
        while (Helper.getRewardsRedeemUrlBase(app) == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();

        ListView catalog = rewards.findViewById(R.id.rewards_catalog);
        assertEquals("Pharmacy gift card $10 (100 points)", catalog.getAdapter().getItem(0));
        // The catalogue and the redeemed list must be laid out with the same height.
        assertEquals(rewards.findViewById(R.id.rewards_redeemed).getHeight(), catalog.getHeight()); // the lists' share
        // A null view with position 0 still reaches the list's click listener for the first entry.
        catalog.performItemClick(null, 0, 0);
        // The page is started for a result, and its return is what makes the screen reload.
        Intent toPage = shadowOf(rewards).getNextStartedActivityForResult().intent;
        CaregiverGuideActivity page = Robolectric.buildActivity(CaregiverGuideActivity.class, toPage).setup().get();
        // The page's web view is the first child of its content root.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The first catalogue row opens the redeem page for reward 1.
        assertTrue(url, url.endsWith("/static/rewards/redeem?reward=1"));

        // The member presses the page's Redeem button: its form is sent as the web view would send it.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"ticket\" value=\"([^\"]+)\"")
                .matcher(http(url, shadowOf(web).getLastAdditionalHttpHeaders(), null));
        // The regex takes the form's action and its hidden ticket value, in that order. The page
        // is fetched with the same extra headers the web view sent.
        assertTrue(form.find());
        // The action is resolved against the page address, so a relative action works. The member
        // had 175 points, and spending 100 leaves 75.
        assertTrue(http(new URL(new URL(url), form.group(1)).toString(), Map.of(), "ticket=" + form.group(2)).contains("75 points left"));

        // Even a cancelled result must make the screen ask again for the redeemed rewards and the
        // catalogue.
        shadowOf(rewards).receiveResult(toPage, Activity.RESULT_CANCELED, null);
        assertEquals(28, StandIn.awaitBroadcast("getRedeemedRewards").getIntExtra("result", -1));
        assertEquals(28, StandIn.awaitBroadcast("getRewardsList").getIntExtra("result", -1));
        assertEquals(2, ((ListView) rewards.findViewById(R.id.rewards_redeemed)).getAdapter().getCount());
        // The total follows the server: 175 − 100 = 75.
        assertEquals(app.getString(R.string.rewards_points_total, "75"), text(R.id.rewards_points));
    }

    @Test
    public void aScannedActivityCodeAddsItsPointsOnce() {
        View scan = rewards.findViewById(R.id.rewards_scan_code);
        // The scan button must be visible for the member to reach the scanner.
        assertEquals(View.VISIBLE, scan.getVisibility());
        // The first scan adds 100 points, so 175 + 100 = 275 appears in the success message.
        assertEquals(rewards.getString(R.string.rewards_scan_done, 100, "275"), scanned(scan, "QR-DSME-2026"));
        assertEquals(28, StandIn.awaitBroadcast("getCompletedActivities").getIntExtra("result", -1));
        // The completed list reloads after the scan and shows four rows.
        assertEquals(4, ((ListView) rewards.findViewById(R.id.rewards_completed)).getAdapter().getCount());
        assertEquals(app.getString(R.string.rewards_points_total, "275"), text(R.id.rewards_points));

        // Rescanning the same code is refused and the total stays at 275, so the points are
        // counted once.
        assertEquals("The activity was already completed.", scanned(scan, "QR-DSME-2026"));
        assertEquals("The code QR-NONE is not an activity.", scanned(scan, "QR-NONE"));
        assertEquals(app.getString(R.string.rewards_points_total, "275"), text(R.id.rewards_points));
    }

    /** Scans code with the scanner the button opens; the message Rewards shows for the answer. */
    private String scanned(View scan, String code) {
        // Clearing the dialog record makes getLatestDialog return this scan's dialog rather than
        // an earlier one.
        ShadowDialog.reset();
        scan.performClick();
        Intent toScanner = shadowOf(rewards).getNextStartedActivityForResult().intent;
        // The button must open the ZXing scanner activity.
        assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
        // Intents.Scan.RESULT is the extra in which the scanner library returns the scanned text.
        shadowOf(rewards).receiveResult(toScanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        // The result code is not checked here because refused codes also answer and show a dialog.
        StandIn.awaitBroadcast("submitCompletedActivity");
        Dialog shown = ShadowDialog.getLatestDialog();
        return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
    }

    /** GET (body null) or form POST, as the web view requests the page. */
    private static String http(String url, Map<String, String> headers, String form) throws Exception {
        // Requests the web view would make are sent this way: a GET when form is null, otherwise a
        // form POST.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Copying the headers makes the server answer exactly as it did for the web view.
        headers.forEach(c::setRequestProperty);
        if (form != null) {
            // setDoOutput turns the request into a POST carrying the form body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // At status 400 and above the error stream is read, so a refusal's body comes back as text
        // instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
