/*
 * Fills in the ActionResultHandler process hook: it builds the security questions from the body,
 * stores them on the User singleton and returns result 17 for the securityQuestions action, where
 * other handlers use 28.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.responses.SecurityQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of security questions, stored with User.setSecurityQuestions, on
 * "securityQuestions": 17 stored, 8 otherwise.
 */
public class ActionGetSecurityQuestionsHandler extends ActionResultHandler {

    public ActionGetSecurityQuestionsHandler(Context context) {
        super(context, "securityQuestions", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        // A rejected body is passed to fail along with result 8.
        if (!flag(body, "isValid")) return fail(8, body);
        List<SecurityQuestion> questions = new ArrayList<>();
        // Each entry needs an integer securityQuestionId and a securityQuestionText. A missing
        // field throws before setSecurityQuestions runs, so the stored list is either replaced
        // whole or left as it was.
        for (JsonElement e : body.getAsJsonArray("securityQuestions")) {
            JsonObject q = e.getAsJsonObject();
            questions.add(new SecurityQuestion(q.get("securityQuestionId").getAsInt(), q.get("securityQuestionText").getAsString()));
        }
        User.getInstance().setSecurityQuestions(questions);
        return result(17);
    }
}
