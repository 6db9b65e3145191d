package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * A member removed from the signed-in caregiver's care, on "removeAffiliate": 28 removed, 8 with the server's reason.
 */
public class ActionRemoveAffiliateHandler extends ActionResultHandler {

    public ActionRemoveAffiliateHandler(Context context) {
        super(context, "removeAffiliate", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(28) : fail(8, body);
    }
}
