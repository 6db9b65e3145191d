package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * The member's completed reward activities and point total. Broadcast "getCompletedActivities": 28, or 8 with fail-reasons.
 */
public class ActionGetCompletedActivitiesHandler extends ActionDataHandler {

    public ActionGetCompletedActivitiesHandler(Context context) {
        super(context, "getCompletedActivities");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setServiceList("completedActivities", body.getAsJsonArray("activities"));
        storePoints(body);
    }
}
