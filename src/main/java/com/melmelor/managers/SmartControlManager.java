/*
 * Collects phone state for a caller: battery, signal strength, GPS and Wi-Fi status, the latest
 * location and Wi-Fi scan results. The constructor runs start at once, which subscribes to signal
 * changes, creates a LocationHelper with this object as its listener, and registers a scan-results
 * receiver. Signal and location callbacks both run updateState, which calls the optional
 * listener's onReady when readiness turns true. stop removes the location helper and the receiver.
 * The three static flags are shared by every instance, and this class only gets and sets them.
 */
package com.melmelor.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.annotation.Nullable;

import com.melmelor.models.ModelWifi;
import com.melmelor.utils.DeviceInfoManager;
import com.melmelor.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class SmartControlManager implements LocationHelper.OnLocationChangeListener {
    private Context mContext;
    private List<ScanResult> mListScan;
    private WifiManager mWifiManager;
    private Location mLocation;
    private LocationHelper mLocationHelper;
    /**
     * Holds 404 until the first signal callback arrives, so getSignal returns 404 before then.
     */
    private double mSignalPhone = 404;
    private OnReadyStateChanged mOnReadyStateChanged;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Replaces the whole list with the latest scan, which getListWifisScanned then
            // converts.
            mListScan = mWifiManager.getScanResults();
        }
    };
    /**
     * Stays false until the first signal or location callback runs updateState.
     */
    private boolean mIsReady = false;

    private static boolean lightEnabled;
    private static boolean alarmEnabled;
    private static boolean lowBatteryEnabled;

    public SmartControlManager(Context context, @Nullable OnReadyStateChanged onReadyStateChanged) {
        mContext = context;
        setOnReadyStateChanged(onReadyStateChanged);
        // The listener is stored before start, so a callback raised while starting can already
        // reach it.
        start();
    }

    public int getBatteryLevel() {
        // The cast drops any fraction, so a level of 87.9 is reported as 87.
        return (int) DeviceInfoManager.getBatteryLevel(mContext);
    }

    public int getSignal() {
        return (int) mSignalPhone;
    }

    public boolean isGpsEnabled() {
        return DeviceInfoManager.gpsIsEnabled(mContext);
    }

    public boolean isWifiEnabled() {
        return DeviceInfoManager.wifiIsEnabled(mContext);
    }

    public Location getLocation() {
        return mLocation;
    }

    public float getSpeed() {
        return mLocation != null ? mLocation.getSpeed() : 0;
    }

    public String getPhoneNumber() {
        return DeviceInfoManager.getPhoneNumber(mContext);
    }

    public String getNetworkOperatorName() {
        return DeviceInfoManager.getNetworkOperatorName(mContext);
    }

    public ArrayList<ModelWifi> getListWifisScanned() {
        // Returns null rather than an empty list until a scan broadcast has arrived, so callers
        // must check for null.
        ArrayList<ModelWifi> wifis = null;
        if (mListScan != null) {
            wifis = new ArrayList<>();
            for (int i = 0; i < mListScan.size(); i++) {
                ModelWifi wifi = new ModelWifi();
                wifi.setName(mListScan.get(i).SSID);
                // With 101 levels the raw RSSI maps onto 0 to 100. A full-strength network
                // therefore reads 100.
                wifi.setLevel(WifiManager.calculateSignalLevel(mListScan.get(i).level, 101));
                wifis.add(wifi);
            }
        }
        return wifis;
    }

    public boolean isReady() {
        return mIsReady;
    }

    public static boolean isLightEnabled() {
        return lightEnabled;
    }

    public static void setLightEnabled(boolean enabled) {
        lightEnabled = enabled;
    }

    public static boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public static void setAlarmEnabled(boolean enabled) {
        alarmEnabled = enabled;
    }

    public static boolean isLowBatteryEnabled() {
        return lowBatteryEnabled;
    }

    public static void setLowBatteryEnabled(boolean enabled) {
        lowBatteryEnabled = enabled;
    }

    public void setOnReadyStateChanged(OnReadyStateChanged onReadyStateChanged) {
        mOnReadyStateChanged = onReadyStateChanged;
    }

    @Override
    public void onLocationChange(Location location) {
        mLocation = location;
        updateState();
    }

    public void start() {
        initSignal();
        initLocation();
        initWifi();
    }

    public void stop() {
        if (mLocationHelper != null) {
            mLocationHelper.onStop();
            mLocationHelper = null;
        }
        // An IllegalArgumentException from a receiver that is not registered, for example on a
        // second stop, is caught and printed.
        try {
            if (mBroadcastReceiver != null)
                mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mWifiManager, which initWifi sets during construction.
     */
    public void enableWifiIfNeeded() {
        if (!mWifiManager.isWifiEnabled())
            mWifiManager.setWifiEnabled(true);
    }

    private void initSignal() {
        DeviceInfoManager.setOnSignalChangedListener(mContext, new DeviceInfoManager.OnSignalChanged() {
            @Override
            public void onSignalChanged(double signal) {
                mSignalPhone = signal;
                updateState();
            }
        });
    }

    private void initLocation() {
        // Stops any earlier helper first, so a repeated start leaves only one helper delivering
        // locations.
        if (mLocationHelper != null) {
            mLocationHelper.onStop();
            mLocationHelper = null;
        }
        mLocationHelper = new LocationHelper(mContext);
        mLocationHelper.setOnMyLocationChangeListener(this);
    }

    private void initWifi() {
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A scan starts only when Wi-Fi is on. Otherwise mListScan stays null until some scan
        // broadcast arrives.
        if (mWifiManager.isWifiEnabled())
            mWifiManager.startScan();
    }

    /**
     * Ready means a location is known or GPS is off. With GPS on and no fix, it is not ready. The
     * first fix makes it ready and fires onReady once. Later updates fire nothing, because a call
     * is made only on a false-to-true change.
     */
    private void updateState() {
        boolean last = mIsReady;
        if (mLocation == null && DeviceInfoManager.gpsIsEnabled(mContext))
            mIsReady = false;
        else
            mIsReady = true;
        if (mOnReadyStateChanged != null)
            if (mIsReady && !last)
                mOnReadyStateChanged.onReady();
    }

    public interface OnReadyStateChanged {
        public void onReady();
    }
}
