package com.melmelor.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartControlManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readyOnceTheFirstLocationArrives() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        int[] ready = {0};
        SmartControlManager smartControl = new SmartControlManager(app, () -> ready[0]++);
        assertFalse(smartControl.isReady());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.2341);
        location.setLongitude(-66.0485);
        location.setSpeed(1.5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(smartControl.isReady());
        assertEquals(1, ready[0]);
        assertEquals(18.2341, smartControl.getLocation().getLatitude(), 1e-9);
        assertEquals(1.5f, smartControl.getSpeed(), 1e-6);

        location.setLatitude(18.3);
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready[0]);
        smartControl.stop();
    }
}
