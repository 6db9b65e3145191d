package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * A completed activity (scanned QR code): the new point total, and the points earned as extra "pointsEarned". Broadcast "submitCompletedActivity": 28, or 8 with fail-reasons.
 */
public class ActionSubmitCompletedActivity extends ActionDataHandler {

    public ActionSubmitCompletedActivity(Context context) {
        super(context, "submitCompletedActivity");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        storePoints(body);
        success.putExtra("pointsEarned", body.get("pointsEarned").getAsInt());
    }
}
