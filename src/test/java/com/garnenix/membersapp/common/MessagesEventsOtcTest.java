/*
 * Checks that the OTC balance and event removal actions report failure when the StandIn server
 * answers with an error body. setUp starts the server, takes the Robolectric application and signs
 * the member in, in that order, so that each action in the test runs for that member.
 */
package com.garnenix.membersapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.garnenix.membersapp.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An error body from the stand-in's OTC balance and event removal calls arrives as a failure. */
@RunWith(RobolectricTestRunner.class)
public class MessagesEventsOtcTest {
    private Application app;

    @Before
    public void setUp() {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn("ana.rivera", "Member#101");
    }

    @Test
    public void errorBodyGivesFailure() {
        MMMIntentService.startActionGetOTCBalance(app, "bp-unknown");
        Intent failed = StandIn.awaitBroadcast("getOTCBalance");
        // The -1 default means a broadcast with no result extra fails this check instead of
        // matching it.
        assertEquals(8, failed.getIntExtra("result", -1));
        assertNull(failed.getStringExtra("balances"));
        MMMIntentService.startActionDeleteEvent(app, "ev-unknown"); // 404: nothing was deleted
        assertEquals(8, StandIn.awaitBroadcast("removeEvent").getIntExtra("result", -1));
    }
}
