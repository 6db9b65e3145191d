/*
 * Tracks the device location by registering itself for updates on every enabled provider as soon
 * as it is constructed. Updates are delivered on the main looper, with a 10-second and 10-metre
 * minimum between them. The constructor seeds mLocation with the newest last-known fix, so a
 * listener set later gets a location immediately. Each update replaces mLocation and is forwarded
 * to the current listener. Updates keep arriving until onStop unregisters the object.
 */
package com.melmelor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Follows the device location through LocationManager, on every enabled provider, from creation
 * until onStop. The last known location is reported at once when a listener is set.
 */
public class LocationHelper implements LocationListener {
    private static final String TAG = "LocationHelper";
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;
    private final LocationManager mLocationManager;
    private OnLocationChangeListener mListener;
    private Location mLocation;

    public LocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This is read before updates are requested, so a listener set right after construction
        // can be served without waiting for a new fix.
        mLocation = getLastKnownLocation(context);
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                // Passing the main looper delivers callbacks there, whatever thread constructs the
                // object.
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "location permission not granted", e);
        }
    }

    /**
     * The newest last-known fix of all providers, or null (none, or no location permission).
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Fixes are compared by their time only, so the most recent one wins even if its
                // provider is less precise. Example: a network fix at time 2000 beats a GPS fix at
                // time 1000.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "location permission not granted", e);
        }
        return best;
    }

    public void setOnMyLocationChangeListener(OnLocationChangeListener listener) {
        mListener = listener;
        // A null listener only clears the callback; no initial report is made.
        if (listener != null && mLocation != null) {
            listener.onLocationChange(mLocation);
        }
    }

    public void onStop() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        if (mListener != null) {
            mListener.onLocationChange(location);
        }
    }

    // The three callbacks below are abstract before API 29; provider changes need no action here.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface OnLocationChangeListener {
        void onLocationChange(Location location);
    }
}
