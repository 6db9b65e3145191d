/*
 * Copies the three security question ids from a valid reply onto the shared User singleton and
 * reports 28 once all three are set.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.garnenix.membersapp.common.User;

/**
 * The three question ids the signed-in user answered, stored with User.setQuestion1Id..3Id, on
 * "userProfileSecurityQuestions": 28 stored, 8 otherwise.
 */
public class ActionGetUserProfileSecurityQuestionsHandler extends ActionResultHandler {

    public ActionGetUserProfileSecurityQuestionsHandler(Context context) {
        super(context, "userProfileSecurityQuestions", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, body);
        // A missing or non-numeric id throws inside process. The base class's catch then sends 8
        // with the network error text instead of the server's reason.
        User.getInstance().setQuestion1Id(body.get("securityQuestion1Id").getAsInt());
        User.getInstance().setQuestion2Id(body.get("securityQuestion2Id").getAsInt());
        User.getInstance().setQuestion3Id(body.get("securityQuestion3Id").getAsInt());
        return result(28);
    }
}
