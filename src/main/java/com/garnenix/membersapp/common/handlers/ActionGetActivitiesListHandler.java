package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * The reward activities catalogue, each marked completed or not for the member. Broadcast "getActivitiesList": 28, or 8 with fail-reasons.
 */
public class ActionGetActivitiesListHandler extends ActionDataHandler {

    public ActionGetActivitiesListHandler(Context context) {
        super(context, "getActivitiesList");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setServiceList("activities", body.getAsJsonArray("activities"));
    }
}
