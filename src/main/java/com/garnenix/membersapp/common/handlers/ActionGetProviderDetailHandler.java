/*
 * store reads the body's provider object into a SpecialtyProviders with the inherited GSON
 * instance and sets it as the User singleton's provider detail, replacing any earlier one; a
 * missing provider key stores null.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.SpecialtyProviders;
import com.garnenix.membersapp.common.User;
import com.google.gson.JsonObject;

/**
 * One provider of the directory onto User. Broadcast "getProviderDetail": 28, or 8 with fail-reasons.
 */
public class ActionGetProviderDetailHandler extends ActionDataHandler {

    public ActionGetProviderDetailHandler(Context context) {
        super(context, "getProviderDetail");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        User.getInstance().setProviderDetail(GSON.fromJson(body.get("provider"), SpecialtyProviders.class));
    }
}
