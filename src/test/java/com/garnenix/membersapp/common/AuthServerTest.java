package com.garnenix.membersapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garnenix.membersapp.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Security question against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthServerTest {

    private Application app;

    @Before
    public void setUp() {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void securityQuestionOfTheSignedInUser() {
        StandIn.signIn("ana.rivera", "Member#101");
        MMMIntentService.startActionUserSecurityQuestion(app);
        StandIn.runServices();
        Intent question = StandIn.awaitBroadcast("userSecurityQuestion");
        assertEquals(20, question.getIntExtra("result", -1));
        int id = question.getIntExtra("securityQuestionId", -1);
        assertTrue(id == 1 || id == 2 || id == 4);
        assertFalse(question.getStringExtra("securityQuestionText").isEmpty());
    }
}
