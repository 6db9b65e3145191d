package com.melmelor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Device state read by the SDK: battery, GPS, Wi-Fi and the mobile network.
 */
public class DeviceInfoManager {

    /**
     * Battery charge in percent, or -1 when unknown.
     */
    public static float getBatteryLevel(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100f / scale;
    }

    public static boolean gpsIsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean wifiIsEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Null when the SIM does not hold it or READ_PHONE_STATE/READ_PHONE_NUMBERS is not granted.
     */
    public static String getPhoneNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getNetworkOperatorName(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    /**
     * Reports the mobile signal in percent (0-100) each time it changes. Must be called on a
     * thread with a Looper.
     */
    public static void setOnSignalChangedListener(Context context, final OnSignalChanged onSignalChanged) {
        telephony(context).listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // getLevel gives 0-4 bars from API 23; before that the GSM value is 0-31.
                double signal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? signalStrength.getLevel() * 25.0
                        : Math.min(signalStrength.getGsmSignalStrength(), 31) * 100.0 / 31;
                onSignalChanged.onSignalChanged(signal);
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public interface OnSignalChanged {
        void onSignalChanged(double signal);
    }
}
