package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.EOBItem;
import com.google.gson.JsonObject;

/**
 * The member's explanations of benefits for EOBActivity. Broadcast "getEOB": 28, or 8 with fail-reasons.
 */
public class ActionGetEOBListHandler extends ActionDataHandler {

    public ActionGetEOBListHandler(Context context) {
        super(context, "getEOB");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setEobItems(list(body, "eobs", EOBItem.class));
    }
}
