package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Caregiver details for the member id being registered, on "caregiverInfo": 24 valid, 25 refused, 8 on a network error.
 */
public class ActionValidateCaregiverInfoHandler extends ActionResultHandler {

    public ActionValidateCaregiverInfoHandler(Context context) {
        super(context, "caregiverInfo", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(24) : fail(25, body);
    }
}
