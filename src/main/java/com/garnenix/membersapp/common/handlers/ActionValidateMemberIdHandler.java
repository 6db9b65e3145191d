package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Member id check, on "memberId": 9 when the id may be registered; 10 with "data-registered",
 * "blocked-user" and the server's reason otherwise; 8 on a network error.
 */
public class ActionValidateMemberIdHandler extends ActionResultHandler {

    public ActionValidateMemberIdHandler(Context context) {
        super(context, "memberId", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (flag(body, "isValid")) return result(9);
        return fail(10, body).putExtra("data-registered", flag(body, "isRegistered")).putExtra("blocked-user", flag(body, "isBlocked"));
    }
}
