package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.messageActivities.CalendarActivity;

/**
 * Ends the events request ("eventsList"): opens CalendarActivity, which shows the events the
 * handler stored in EventsManager.
 */
public class EventsReceiver extends ScreenResultReceiver {

    public <T extends Activity & SpinnerDialog> EventsReceiver(T activity) {
        super(activity);
    }

    @Override
    Intent next(Intent result) {
        return new Intent(activity, CalendarActivity.class);
    }
}
