package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * New security questions and answers of the signed-in user, on "changeSecurityQuestion": 28 stored, 8 with the server's reason.
 */
public class ActionChangeSecurityQuestionHandler extends ActionResultHandler {

    public ActionChangeSecurityQuestionHandler(Context context) {
        super(context, "changeSecurityQuestion", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(28) : fail(8, body);
    }
}
