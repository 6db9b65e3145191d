package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Creation of a member account, on "beneficiaryAccount": 18 created, 19 with the server's reason, 8 on a network error.
 */
public class ActionRegistrateBeneficiaryHandler extends ActionResultHandler {

    public ActionRegistrateBeneficiaryHandler(Context context) {
        super(context, "beneficiaryAccount", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(18) : fail(19, body);
    }
}
