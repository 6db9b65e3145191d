package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.model.OtcBalance;
import com.google.gson.JsonObject;

/**
 * The services OTC benefit balance for OTCBalanceActivity (not the OTC catalog's getOTCBalance). Broadcast "getOtcBalance": 28, or 8 with fail-reasons.
 */
public class ActionGetOTCBalanceHandler extends ActionDataHandler {

    public ActionGetOTCBalanceHandler(Context context) {
        super(context, "getOtcBalance");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setOtcBalance(GSON.fromJson(body.get("otcBalance"), OtcBalance.class));
    }
}
