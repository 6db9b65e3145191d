package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Creation of a caregiver account, on "caregiverAccount": 26 created, 27 with the server's reason, 8 on a network error.
 */
public class ActionRegisterCaregiverHandler extends ActionResultHandler {

    public ActionRegisterCaregiverHandler(Context context) {
        super(context, "caregiverAccount", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(26) : fail(27, body);
    }
}
