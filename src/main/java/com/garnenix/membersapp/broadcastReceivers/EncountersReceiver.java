/*
 * Builds the screen intent for a successful encounters broadcast; the base classes close the
 * spinner, check for result 28 and report failures, then call next and start what it returns.
 */
package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.userActivities.userHealthActivities.EncountersActivity;

/**
 * Ends an encounters request ("getEncounters"): opens EncountersActivity for the type last set,
 * under the "EncounterType" extra.
 */
public class EncountersReceiver extends ScreenResultReceiver {

    private int encounterType;

    public <T extends Activity & SpinnerDialog> EncountersReceiver(int encounterType, T activity) {
        super(activity);
        this.encounterType = encounterType;
    }

    /**
     * Call this before sending a new request: next reads the field only when the broadcast
     * arrives, so the last value set wins.
     */
    public void setEncounterType(int encounterType) {
        this.encounterType = encounterType;
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, EncountersActivity.class).putExtra("EncounterType", encounterType);
    }
}
