package com.melmelor.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.HomeActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.melmelor.base.MelmeLorApplication;
import com.melmelor.database.model.GGroup;
import com.melmelor.managers.NotificationsManager;
import com.melmelor.module.R;
import com.melmelor.services.SocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("1234@fcm.googleapis.com").setMessageId("m" + System.nanoTime());
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /** The shown notification with this title; fails when there is none. */
    private Notification shown(String title) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    @Test
    public void eachShownPushBecomesANotificationOnItsChannel() {
        ((MelmeLorApplication) app).getDatabaseHelper().deleteAndInsertListGroups(new ArrayList<>(Collections.singletonList(new GGroup(7, "Ortiz family"))));
        Object[][] pushes = {
                {"usergroupdisconnect", R.string.push_title_1}, {"usergroupconnect", R.string.push_title_2},
                {"usergroupalarm", R.string.push_title_4}, {"usergroupleft", R.string.push_title_6},
                {"groupaccepted", R.string.push_title_7}, {"groupstart", R.string.push_title_8},
                {"grouprequestpending", R.string.push_title_9}, {"usergroupout", R.string.push_title_10},
                {"groupends", R.string.push_title_5}};
        for (Object[] p : pushes) {
            push("type", (String) p[0], "idUser", "luis.ortiz", "idGroup", "7");
            Notification n = shown(app.getString((Integer) p[1]));
            assertEquals("drs_channel_00", n.getChannelId());
            assertTrue(p[0] + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Ortiz family"));
        }
        // groupends deleted the group, so its id stands in for the name.
        push("type", "usergrouprange", "idUser", "luis.ortiz", "idGroup", "7", "userInRange", "1");
        assertTrue(String.valueOf(shown(app.getString(R.string.push_title_3_in)).extras.getCharSequence(Notification.EXTRA_TEXT)).contains(" 7"));
        push("type", "methodActivated", "methodId", "5", "channelId", "drs_channel_04");
        Notification alarm = shown(app.getString(R.string.notification_alarm_bluetooth_button));
        assertEquals("drs_channel_04", alarm.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("drs_channel_04").getImportance());
        push("type", "generic", "title", "Plan news", "message", "Your card is ready.", "id", "42");
        assertEquals("Your card is ready.", String.valueOf(shown("Plan news").extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(manager.getNotificationChannel("drs_channel_00"));
    }

    @Test
    public void aTapOpensTheIntentTheNotificationWasBuiltWith() {
        com.melmelor.models.Notification model = new com.melmelor.models.Notification();
        model.setTitle("Plan news");
        model.setMessage("Your card is ready.");
        Intent open = new Intent(app, HomeActivity.class);
        assertTrue(open.filterEquals(shadowOf(NotificationsManager.Companion.getAndroidNotification(model, open).contentIntent).getSavedIntent()));
        assertTrue(open.filterEquals(shadowOf(NotificationsManager.Companion.getNotification(app, model, open, HomeActivity.class).contentIntent).getSavedIntent()));
    }

    @Test
    public void pushesThatAreNotShownPostNothing() {
        push("type", "");
        push("type", "methodActivated", "methodId", "4");
        push("type", "startsmartcontrol", "master", "master-luis", "slave", "slave-1");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), started.getComponent().getClassName());
        assertEquals("master-luis", started.getStringExtra(SocketService.EXTRA_MASTER));
        assertEquals("slave-1", started.getStringExtra(SocketService.EXTRA_SLAVE));
    }
}
