/*
 * Passes one of the signed-in user's security questions from a valid reply straight into the
 * broadcast, storing nothing.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * One of the signed-in user's security questions, on "userSecurityQuestion": 20 with
 * "securityQuestionText" and "securityQuestionId", 8 otherwise.
 */
public class ActionGetUserSecurityQuestionHandler extends ActionResultHandler {

    public ActionGetUserSecurityQuestionHandler(Context context) {
        super(context, "userSecurityQuestion", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        // fail receives the body, so the server's responseDescription becomes the reason. A
        // missing text or id field throws and ends as 8 with the network error text.
        if (!flag(body, "isValid")) return fail(8, body);
        return result(20).putExtra("securityQuestionText", body.get("securityQuestionText").getAsString())
                .putExtra("securityQuestionId", body.get("securityQuestionId").getAsInt());
    }
}
