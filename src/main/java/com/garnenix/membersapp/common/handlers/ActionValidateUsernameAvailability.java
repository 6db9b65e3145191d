package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Username check, on "usernameAvailability": 13 free, 14 taken, 8 with the reason when the server
 * could not answer.
 */
public class ActionValidateUsernameAvailability extends ActionResultHandler {

    public ActionValidateUsernameAvailability(Context context) {
        super(context, "usernameAvailability", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, body);
        return flag(body, "isAvailable") ? result(13) : fail(14, body);
    }
}
