package com.garnenix.membersapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
