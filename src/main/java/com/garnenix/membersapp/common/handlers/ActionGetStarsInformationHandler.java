package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.StarsInfo;
import com.garnenix.membersapp.common.User;
import com.google.gson.JsonObject;

/**
 * The member's stars rating and its measures onto User, with the stars flag set. Broadcast "getStarsInformation": 28, or 8 with fail-reasons.
 */
public class ActionGetStarsInformationHandler extends ActionDataHandler {

    public ActionGetStarsInformationHandler(Context context) {
        super(context, "getStarsInformation");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        User.getInstance().setStarsInfo(GSON.fromJson(body, StarsInfo.class));
        Helper.setStarsInformationFlagStatus(context, true);
    }
}
