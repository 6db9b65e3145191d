/*
 * Sends SOS alarms through ClientFunctions.sendAlarm after MelmeLorManager is set up for a member,
 * and checks both the callback's message and flag and the server's sosAlarms records. setUp grants
 * the location permissions. locate feeds a GPS fix into the shadow LocationManager. sendAlarmAs
 * sets the username, initialises the SDK and polls the main looper until the callback reports.
 */
package com.melmelor.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.managers.MelmeLorManager;
import com.google.gson.JsonObject;
import com.melmelor.module.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void locate() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.2341);
        location.setLongitude(-66.0485);
        location.setTime(System.currentTimeMillis());
        // The simulated fix carries the exact coordinates that the server record is later compared
        // against.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** {message, success} as the callback reported them, the SDK set up by the app for the member. */
    private Object[] sendAlarmAs(String member) throws InterruptedException {
        // The username is set before initSDK so that the SDK is set up for this member.
        User.getInstance().setUsername(member);
        MelmeLorManager.sharedInstance().initSDK(app);
        Object[] answer = new Object[2];
        ClientFunctions.sendAlarm(app, (message, success) -> {
            answer[0] = message;
            answer[1] = success;
        });
        // Idles the main looper every 20 ms until answer[1] is set or 10 s pass. On timeout both
        // slots stay null and the caller's assertions fail.
        for (long end = System.currentTimeMillis() + 10000; answer[1] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void alarmReachesTheStandInWithTheLocation() throws Exception {
        locate();
        Object[] answer = sendAlarmAs("luis.ortiz");
        assertEquals(true, answer[1]);
        assertEquals(app.getString(R.string.send_alarm_alarm_sended), answer[0]);
        JsonObject alarm = server.state().records("sosAlarms").get(0).getAsJsonObject();
        assertEquals("luis.ortiz", alarm.get("idUser").getAsString());
        // The 1e-9 tolerance requires the coordinates sent to match the simulated fix.
        assertEquals(18.2341, alarm.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-66.0485, alarm.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void refusedAlarmsReportTheServersReason() throws Exception {
        // No fix has been simulated yet, so this first alarm goes without a location and is
        // refused.
        Object[] noLocation = sendAlarmAs("luis.ortiz");
        assertEquals(false, noLocation[1]);
        assertEquals("No location was sent.", noLocation[0]);
        locate();
        assertEquals("The SOS service is not active for this member.", sendAlarmAs("ana.rivera")[0]);
        assertEquals("Unknown member.", sendAlarmAs("nobody")[0]);
        // None of the refused alarms leaves a record on the server.
        assertEquals(0, server.state().records("sosAlarms").size());
    }
}
