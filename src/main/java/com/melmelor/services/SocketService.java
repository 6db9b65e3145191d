/*
 * Runs one status report for each start. onStartCommand moves to the foreground, reads the master
 * and slave ids from the intent, creates a SmartControlManager and arms a 30-second fallback
 * timer. Whichever comes first, the manager's onReady or the timer, calls sendStatus, and the
 * mSent flag lets it run only once. sendStatus posts the gathered status to the server, applies
 * the switches of any answer, and then stops the service. Every callback goes through the
 * main-looper handler, so mSent is only touched on one thread.
 */
package com.melmelor.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melmelor.enums.ChannelEnum;
import com.melmelor.managers.NotificationsManager;
import com.melmelor.managers.SmartControlManager;
import com.melmelor.managers.TimerAlertManager;
import com.melmelor.models.Notification;
import com.melmelor.module.R;

/**
 * A smart-control session asked for by a "startsmartcontrol" push: in the foreground, it gathers
 * the device status with SmartControlManager, sends it to the master (the member who asked) and
 * applies the switches the answer holds: light, alarm (the alarm sound) and low battery.
 */
public class SocketService extends Service implements SmartControlManager.OnReadyStateChanged {
    public static final String EXTRA_MASTER = "extraPushUuid";
    public static final String EXTRA_SLAVE = "extraPushSlaveUuid";
    private static final int NOTIFICATION_ID = 2002;
    /** The status is sent without a location when none arrives in this time. */
    private static final long READY_TIMEOUT_MS = 30000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SmartControlManager mSmartControlManager;
    private String mMaster;
    private String mSlave;
    /**
     * Guards sendStatus, because the ready callback and the timeout can both fire for the same
     * start.
     */
    private boolean mSent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        mMaster = intent.getStringExtra(EXTRA_MASTER);
        mSlave = intent.getStringExtra(EXTRA_SLAVE);
        mSent = false;
        // A repeated start replaces the running session. The old manager is stopped and the
        // handler's pending timeout or ready post is dropped before the new ones are set up, so
        // the earlier session cannot send a second report.
        if (mSmartControlManager != null) {
            mSmartControlManager.stop();
        }
        mHandler.removeCallbacksAndMessages(null);
        mSmartControlManager = new SmartControlManager(this, this);
        // Fallback path: if onReady has not come within READY_TIMEOUT_MS, the status is sent with
        // whatever the manager holds, which may not include a location.
        mHandler.postDelayed(this::sendStatus, READY_TIMEOUT_MS);
        // The system does not recreate the service on its own after its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * May come from within SmartControlManager's constructor (a location already known), so the
     * status is sent from the main loop.
     */
    @Override
    public void onReady() {
        mHandler.post(this::sendStatus);
    }

    private void sendStatus() {
        if (mSent) {
            return;
        }
        mSent = true;
        // Cancels whichever of the timeout or the ready post has not run yet, so no second attempt
        // stays queued.
        mHandler.removeCallbacksAndMessages(null);
        SmartControlManager status = mSmartControlManager;
        JsonObject body = new JsonObject();
        body.addProperty("slave", mSlave);
        body.addProperty("battery", status.getBatteryLevel());
        body.addProperty("signal", status.getSignal());
        body.addProperty("gps", status.isGpsEnabled());
        body.addProperty("wifi", status.isWifiEnabled());
        body.addProperty("speed", status.getSpeed());
        body.addProperty("phoneNumber", status.getPhoneNumber());
        body.addProperty("operator", status.getNetworkOperatorName());
        body.add("wifis", new Gson().toJsonTree(status.getListWifisScanned()));
        // Latitude and longitude are added only when a fix exists; on the timeout path the
        // location can still be null.
        Location location = status.getLocation();
        if (location != null) {
            body.addProperty("latitude", location.getLatitude());
            body.addProperty("longitude", location.getLongitude());
        }
        // The answer body holds the switches. The service stops itself whether the request
        // succeeds or fails, and onDestroy then stops the manager.
        ApiClient.post(this, "sos/smartcontrol/" + mMaster, body, (answer, error) -> {
            if (answer != null) {
                apply(answer);
            }
            stopSelf();
        });
    }

    /**
     * Each switch missing from the answer is read as off, so a partial answer turns the unlisted
     * features off rather than leaving them as they were.
     */
    private void apply(JsonObject switches) {
        SmartControlManager.setLightEnabled(isOn(switches, "light"));
        SmartControlManager.setLowBatteryEnabled(isOn(switches, "lowBattery"));
        SmartControlManager.setAlarmEnabled(isOn(switches, "alarm"));
        // The alarm sound follows the stored switch: it is started when the switch is on and
        // stopped otherwise.
        if (SmartControlManager.isAlarmEnabled()) {
            TimerAlertManager.startAlarm(this);
        } else {
            TimerAlertManager.stopAlarm();
        }
    }

    /**
     * A missing key reads as false.
     */
    private static boolean isOn(JsonObject switches, String name) {
        return switches.has(name) && switches.get(name).getAsBoolean();
    }

    private android.app.Notification buildNotification() {
        Notification notification = new Notification();
        notification.setChannelId(ChannelEnum.SMART_CONTROL.getId());
        notification.setTitle(getString(R.string.app_name));
        notification.setMessage(getString(R.string.smart_control_running));
        notification.setSound(false);
        notification.setCancelable(false);
        // Notification channels exist only from API 26, so the channel step is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationsManager.Companion.createChannel(notification);
        }
        return NotificationsManager.Companion.getAndroidNotification(notification, null);
    }

    @Override
    public void onDestroy() {
        // Drops the pending timeout so sendStatus cannot run after the manager has been stopped.
        mHandler.removeCallbacksAndMessages(null);
        if (mSmartControlManager != null) {
            mSmartControlManager.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
