/*
 * Checks that the activation methods in METHODS and fall detection follow SettingsManager's
 * switches. The accelerometer is a shadow sensor added to SensorManager. fall sends it a low
 * reading and then a high one, 0.3 s apart in sensor timestamps, and the falls counter shows
 * whether the startFallDetection callback ran. The test also checks PermissionManager's request
 * for CALL_PHONE and its result handling.
 */
package com.melmelor.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.melmelor.bridge.ClientFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ActivationMethodsTest {
    private static final int[] METHODS = {ActivationMethodManager.HEADPHONES, ActivationMethodManager.DECELERATION,
            ActivationMethodManager.ABRUPT_BLOW, ActivationMethodManager.REPEATED_BLOW,
            ActivationMethodManager.BLUETOOTH_BUTTON, ActivationMethodManager.HEART_RATE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private long now;

    /** Free fall, then an impact 0.3 s later. */
    private void fall() {
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        for (float[] values : new float[][]{{0.5f, 0.5f, 1f}, {20f, 15f, 10f}}) {
            // Sensor timestamps are in nanoseconds, so 300000000 is 0.3 s. now keeps rising across
            // calls, so later falls never reuse a timestamp.
            now += 300000000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).setTimestamp(now).build());
        }
    }

    private void assertAll(boolean active) {
        for (int method : METHODS) {
            // Each of the six methods must match the expected state.
            assertEquals(active, ActivationMethodManager.isActive(app, method));
        }
    }

    @Test
    public void activationMethodsGoOffAndOnThroughSettings() {
        // CALL_PHONE, READ_CONTACTS and READ_PHONE_STATE are left out here, so starting fall
        // detection has a permission to request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.SEND_SMS, Manifest.permission.BODY_SENSORS, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        int[] falls = {0};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClientFunctions.startFallDetection(activity, app, () -> falls[0]++);
        assertAll(true);
        // The alarm's permissions include CALL_PHONE, so it is asked for while missing.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Even with these granted, request code 999 is not reported as satisfied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionManager.checkPermissions(999, app));
        // A result for code 1 granting CALL_PHONE (0 is PERMISSION_GRANTED) is accepted.
        assertTrue(PermissionManager.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0}));

        // After this call the option still reads as active while every method is off, and a fall
        // is not counted.
        SettingsManager.desactiveActivationMethods(app);
        assertTrue(SettingsManager.isActiveActivationMethodsOption(app));
        assertAll(false);
        fall();
        assertEquals(0, falls[0]);

        // Activating with false turns the option off and leaves the methods off.
        SettingsManager.activeActivationMethods(app, false);
        assertFalse(SettingsManager.isActiveActivationMethodsOption(app));
        assertAll(false);

        // Activating with true turns every method back on, and the next fall is counted once.
        SettingsManager.activeActivationMethods(app, true);
        assertAll(true);
        fall();
        assertEquals(1, falls[0]);

        // After stopping, a further fall leaves the count at 1.
        ClientFunctions.stopFallDetection(app);
        fall();
        assertEquals(1, falls[0]);
    }
}
