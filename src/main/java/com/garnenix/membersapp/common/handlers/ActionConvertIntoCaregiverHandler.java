package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.garnenix.membersapp.common.RestApiManager;
import com.garnenix.membersapp.common.User;

/**
 * The signed-in member also becomes a caregiver (User.setCaregiver), on "convertIntoCaregiver":
 * 28 converted, 8 with the server's reason.
 */
public class ActionConvertIntoCaregiverHandler extends ActionResultHandler {

    public ActionConvertIntoCaregiverHandler(Context context) {
        super(context, "convertIntoCaregiver", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, body);
        User.getInstance().setCaregiver(true);
        // Home, opened on 28, builds its menu from the token's role claims: reloaded here, off the main thread.
        RestApiManager.refreshUserAuthToken(context);
        return result(28);
    }
}
