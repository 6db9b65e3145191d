package com.melmelor.managers;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.JsonObject;
import com.melmelor.base.MelmeLorApplication;
import com.melmelor.services.ApiClient;
import com.melmelor.utils.LocationHelper;

/**
 * Group tracking: while the member has active groups, each new location is sent to the server,
 * which tells the other members of the group when this one leaves or comes back in range.
 */
public class GroupsManager {
    private static final String TAG = "GroupsManager";
    private static LocationHelper sLocationHelper;

    /**
     * Restarts tracking for the stored groups; with none stored, tracking stops.
     */
    public static synchronized void reinitializeAll(Context context) {
        final Context app = context.getApplicationContext();
        if (sLocationHelper != null) {
            sLocationHelper.onStop();
            sLocationHelper = null;
        }
        if (((MelmeLorApplication) app).getDatabaseHelper().getGroups().isEmpty()) {
            return;
        }
        sLocationHelper = new LocationHelper(app);
        sLocationHelper.setOnMyLocationChangeListener(new LocationHelper.OnLocationChangeListener() {
            @Override
            public void onLocationChange(Location location) {
                JsonObject body = new JsonObject();
                body.addProperty("latitude", location.getLatitude());
                body.addProperty("longitude", location.getLongitude());
                body.addProperty("time", location.getTime());
                ApiClient.post(app, "sos/groups/location", body, (answer, error) -> {
                    if (error != null) {
                        Log.e(TAG, "location not sent: " + error);
                    }
                });
            }
        });
    }
}
