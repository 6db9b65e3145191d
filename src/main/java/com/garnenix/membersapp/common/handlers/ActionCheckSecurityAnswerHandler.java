package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Answer to the signed-in user's security question, on "checkSecurityAnswer": 28 right, 8 with the server's reason.
 */
public class ActionCheckSecurityAnswerHandler extends ActionResultHandler {

    public ActionCheckSecurityAnswerHandler(Context context) {
        super(context, "checkSecurityAnswer", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(28) : fail(8, body);
    }
}
