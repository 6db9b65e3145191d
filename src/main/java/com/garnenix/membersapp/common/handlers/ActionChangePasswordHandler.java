package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Password change of the signed-in user, on "changePassword": 28 changed, 8 with the server's reason.
 */
public class ActionChangePasswordHandler extends ActionResultHandler {

    public ActionChangePasswordHandler(Context context) {
        super(context, "changePassword", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(28) : fail(8, body);
    }
}
