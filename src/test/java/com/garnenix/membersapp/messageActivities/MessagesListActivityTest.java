package com.garnenix.membersapp.messageActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.managers.MessagesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesListActivityTest {

    /** Home's "messages" item asks MessagesManager for page 1; its arrival opens the list with it. */
    @Test
    public void homeMessagesJobOpensTheListWithTheFirstPage() throws Exception {
        StandIn.server();
        StandIn.signIn("ana.rivera", "Member#101");
        Application app = RuntimeEnvironment.getApplication();
        MessagesManager.getInstance(app).getFirstPage();

        Intent started = null;
        for (long end = System.currentTimeMillis() + 10_000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            StandIn.runServices();
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("nothing opened", started);
        assertEquals(MessagesListActivity.class.getName(), started.getComponent().getClassName());
        int firstPage = MessagesManager.getInstance(app).getMessages().size();
        assertFalse(MessagesManager.getInstance(app).getMessages().isEmpty());

        MessagesListActivity list = Robolectric.buildActivity(MessagesListActivity.class, started).setup().get();
        assertEquals(firstPage, ((ListView) list.findViewById(R.id.messagesList)).getAdapter().getCount());
    }
}
