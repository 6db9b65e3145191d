package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Reports on "registerDevice": 28 when the server stored the device's push token, else 8 with
 * "fail-reasons" (the server's description when it sent one). Sign-in does not wait for it.
 */
public class ActionRegisterDeviceFirebaseHandler extends ActionResultHandler {

    public ActionRegisterDeviceFirebaseHandler(Context context) {
        super(context, "registerDevice", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!body.has("isValid") || !body.get("isValid").getAsBoolean()) return fail(8, body);
        return result(28);
    }
}
