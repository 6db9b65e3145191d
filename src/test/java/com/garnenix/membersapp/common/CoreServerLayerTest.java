/*
 * Tests the shared server layer: MMMIntentService actions, HttpUtils calls with response handlers,
 * and the RestApiManager token refresh. Each reports through a broadcast whose result extra the
 * test reads with StandIn.awaitBroadcast. Tests start an action, run queued services, and then
 * compare what the app stored with the StandInServer's own view, such as
 * server.auth().live(token).
 */
package com.garnenix.membersapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.handlers.ActionBasicProfileHandler;
import com.garnenix.membersapp.common.handlers.ActionGetGeneralSettingsHandler;
import com.garnenix.membersapp.common.handlers.ActionGetGlobalSettingsHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import okhttp3.Request;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreServerLayerTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = StandIn.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void clientAuthorizationStoresAClientTokenTheServerAccepts() {
        // The app stores the client token, and the server must also know it as live, so both sides
        // agree on it.
        MMMIntentService.startActionClientAuthorization(context);
        StandIn.runServices();

        Intent done = StandIn.awaitBroadcast("clientAuthorization");
        assertEquals(5, done.getIntExtra("result", -1));
        String token = Helper.getClientToken(context);
        assertNotNull(token);
        assertNotNull(server.auth().live(token));
    }

    @Test
    public void expiredUserTokenIsRefreshedBeforeTheCall() throws InterruptedException {
        // A one-second access lifetime and an 1100 ms sleep make sure the user token has expired,
        // so the next user call must refresh it first; the test then checks that the new token
        // differs from the first and is live.
        server.state().accessTtlSeconds = 1;
        StandIn.signIn("ana.rivera", "Member#101");
        String first = Helper.getUserToken(context);
        Thread.sleep(1100);
        assertTrue(Helper.isUserTokenExpired(context));

        // Any user call: the expenses summary of the signed-in member.
        MMMIntentService.startActionMyExpensesSummary(context, User.getInstance().getBeneficiaryProtectedId());
        StandIn.runServices();

        Intent done = StandIn.awaitBroadcast("getMyExpensesSummary");
        assertEquals(28, done.getIntExtra("result", -1));
        assertNotEquals(first, Helper.getUserToken(context));
        assertNotNull(server.auth().live(Helper.getUserToken(context)));
    }

    @Test
    public void errorStatusesAndAServerDownArriveAsFailures() {
        StandIn.signIn("ana.rivera", "Member#101");
        MMMIntentService.startActionMyExpensesSummary(context, "bp-unknown"); // a 404 body without isValid
        assertEquals(8, StandIn.awaitBroadcast("getMyExpensesSummary").getIntExtra("result", -1));
        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_BASIC_PROFILE(), new Request.Builder(), new ActionBasicProfileHandler(context)); // no token: 401
        assertEquals(8, StandIn.awaitBroadcast("userLogin").getIntExtra("result", -1));

        // From here on the server is down, so both the synchronous token refresh and the settings
        // fetch fail to connect.
        server.stop();
        RestApiManager.refreshUserAuthToken(context); // the synchronous OAuth post cannot connect
        assertEquals(7, StandIn.awaitBroadcast("clientAuthorization").getIntExtra("result", -1));
        new ActionGetGeneralSettingsHandler(context).processGeneralSettingsReponse(new ArrayList<>()); // then the "103" fetch fails
        assertEquals(8, StandIn.awaitBroadcast("appId").getIntExtra("result", -1));
    }

    @Test
    public void theOrderDelaySettingIsStoredApartFromTheDays() {
        // The handler is given a raw 200 body with no request made; the two codes must land in
        // separate preferences, the days read through Helper and the delay under its own key.
        new ActionGetGlobalSettingsHandler(context).onSuccess(200, ("[{'configurationCode': 'RX30_ORDER_DAYS_TO_DELIVER', 'value': '5'},"
                + " {'configurationCode': 'RX30_ORDER_DELAY_TO_DELIVER', 'value': '2'}]").getBytes());
        assertEquals(3, StandIn.awaitBroadcast("appId").getIntExtra("result", -1));
        assertEquals("5", Helper.getRX30OrderDaysDeliver(context));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("RX30_ORDER_DELAY_DELIVER", null));
    }
}
