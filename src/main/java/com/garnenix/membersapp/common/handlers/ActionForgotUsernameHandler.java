package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Username recovery by e-mail, on the "forgotPassword" broadcast: 6 when the server sent it, else 8 with its reason.
 */
public class ActionForgotUsernameHandler extends ActionResultHandler {

    public ActionForgotUsernameHandler(Context context) {
        super(context, "forgotPassword", 8, "result_error_description");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(6) : fail(8, body);
    }
}
