package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * A member added under the signed-in caregiver's care, on "addAffiliate": 28 added, 8 with the server's reason.
 */
public class ActionAddAffiliateHandler extends ActionResultHandler {

    public ActionAddAffiliateHandler(Context context) {
        super(context, "addAffiliate", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(28) : fail(8, body);
    }
}
