package com.melmelor.bridge;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.google.gson.JsonObject;
import com.melmelor.base.MelmeLorApplication;
import com.melmelor.enums.ChannelEnum;
import com.melmelor.managers.ActivationMethodManager;
import com.melmelor.managers.BluetoothButtonManager;
import com.melmelor.managers.GroupsManager;
import com.melmelor.managers.NotificationsManager;
import com.melmelor.managers.PermissionManager;
import com.melmelor.managers.TimerAlertManager;
import com.melmelor.models.Notification;
import com.melmelor.module.R;
import com.melmelor.services.ApiClient;
import com.melmelor.services.callbacks.CallbackBluetooth;
import com.melmelor.services.callbacks.CallbackClientReturn;
import com.melmelor.services.callbacks.CallbackDrop;
import com.melmelor.utils.DeviceInfoManager;
import com.melmelor.utils.LocationHelper;

import java.util.ArrayList;

/**
 * The SDK's entry points for the app. Callbacks run on the main thread.
 */
public class ClientFunctions {
    /**
     * Called each time the paired Bluetooth button is pressed.
     */
    public static CallbackBluetooth callbackBluetooth;

    /** PermissionManager's set of every permission the SOS flows use. */
    private static final int PERMISSIONS_ALL = 999;
    /** PermissionManager's set for the alarms: location, sensors, storage, camera, audio, SMS, phone calls. */
    private static final int PERMISSIONS_ALARM = 1;
    /** Acceleration (m/s²) below which the phone is falling freely, and above which it hit something. */
    private static final double FREE_FALL = 3;
    private static final double IMPACT = 25;
    /** A fall is an impact within this time (ns) after free fall. */
    private static final long FALL_WINDOW_NS = 1000000000L;
    private static SensorEventListener sFallListener;

    /**
     * Hands the SDK the member's session: the REST base URL of its backend and the member's id.
     */
    public static void init(Context context, String restBaseUrl, String idUser) {
        ApiClient.setSession(context, restBaseUrl, idUser);
    }

    /**
     * Reports (member id, whether every permission the SOS flows use is granted). An application
     * context cannot ask for them; that is done from the app's screens.
     */
    public static void askPermissions(Context context, CallbackClientReturn<String> callback) {
        callback.callbackReturn(ApiClient.getIdUser(context), PermissionManager.checkPermissions(PERMISSIONS_ALL, context));
    }

    /**
     * Opens the settings screens of the special access the alarm needs and lacks: drawing over
     * other apps and Do Not Disturb access.
     */
    public static void askAdvancePermission(Context context) {
        PermissionManager.overlayAppSettings(context);
        if (!PermissionManager.isNotificationPolicyAccessGranted(context)) {
            PermissionManager.notificationPolicyAccessGranted(context);
        }
    }

    public static void startBluetoothService(Context context) {
        BluetoothButtonManager.start(context.getApplicationContext());
    }

    public static void stopBluetoothService(Context context) {
        BluetoothButtonManager.stop();
    }

    /**
     * Lists nearby buttons; the one chosen becomes the paired button. Reports (address, true), or
     * (null, false) when dismissed.
     */
    public static void showPairingPopup(Activity activity, Context context, CallbackClientReturn<String> callback) {
        BluetoothButtonManager.showPairingDialog(activity, context, callback);
    }

    /**
     * Sends the member's alarm, asked for by the member, with the last known location.
     */
    public static void sendAlarm(Context context, CallbackClientReturn<String> callback) {
        sendAlarm(context, ActivationMethodManager.HELP_ME, callback);
    }

    /**
     * Sends the member's alarm raised by the given activation method, with the last known location
     * (none if there is none). Reports (a message for the user, whether the server accepted it);
     * an accepted alarm is also shown as a "methodActivated" notification.
     */
    public static void sendAlarm(Context context, final int methodId, final CallbackClientReturn<String> callback) {
        final Context app = context.getApplicationContext();
        JsonObject alarm = new JsonObject();
        alarm.addProperty("method", methodId);
        alarm.addProperty("battery", (int) DeviceInfoManager.getBatteryLevel(app));
        Location location = LocationHelper.getLastKnownLocation(app);
        if (location != null) {
            alarm.addProperty("latitude", location.getLatitude());
            alarm.addProperty("longitude", location.getLongitude());
            alarm.addProperty("accuracy", location.getAccuracy());
            alarm.addProperty("locationTime", location.getTime());
        }
        ApiClient.post(app, "sos/alarm", alarm, (answer, error) -> {
            if (error == null) {
                Notification notification = new Notification();
                notification.setType("methodActivated");
                notification.setMethodId(methodId);
                notification.setChannelId(ChannelEnum.HELP_ME.getId());
                NotificationsManager.Companion.createNotification(notification);
            }
            if (callback != null) {
                callback.callbackReturn(error == null ? app.getString(R.string.send_alarm_alarm_sended) : error, error == null);
            }
        });
    }

    /**
     * Ends the member's SOS session on this device: triggers, alarm sound and group tracking stop
     * and the session is forgotten. Reports (member id, true).
     */
    public static void logout(Context context, CallbackClientReturn<String> callback) {
        Context app = context.getApplicationContext();
        String idUser = ApiClient.getIdUser(app);
        stopFallDetection(app);
        stopBluetoothService(app);
        TimerAlertManager.stopAlarm();
        ((MelmeLorApplication) app).getDatabaseHelper().deleteAndInsertListGroups(new ArrayList<>());
        GroupsManager.reinitializeAll(app);
        ApiClient.clearSession(app);
        callback.callbackReturn(idUser, true);
    }

    /**
     * Watches the accelerometer for a fall (free fall, then an impact). While the abrupt-blow
     * method is on, a fall calls the callback and sends the alarm. The activity is used to ask for
     * the alarm's permissions that are missing.
     */
    public static void startFallDetection(Activity activity, Context context, final CallbackDrop callback) {
        final Context app = context.getApplicationContext();
        if (!PermissionManager.checkPermissions(PERMISSIONS_ALARM, activity)) {
            PermissionManager.requestPermissions(PERMISSIONS_ALARM, activity);
        }
        stopFallDetection(app);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        sFallListener = new SensorEventListener() {
            private long freeFallAt;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] v = event.values;
                double acceleration = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
                if (acceleration < FREE_FALL) {
                    freeFallAt = event.timestamp;
                } else if (acceleration > IMPACT && freeFallAt != 0 && event.timestamp - freeFallAt < FALL_WINDOW_NS) {
                    freeFallAt = 0;
                    if (ActivationMethodManager.isActive(app, ActivationMethodManager.ABRUPT_BLOW)) {
                        callback.callbackReturn();
                        sendAlarm(app, ActivationMethodManager.ABRUPT_BLOW, null);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // The thresholds do not depend on the sensor's accuracy.
            }
        };
        sensorManager.registerListener(sFallListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public static void stopFallDetection(Context context) {
        if (sFallListener != null) {
            ((SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sFallListener);
            sFallListener = null;
        }
    }
}
