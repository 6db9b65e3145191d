package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Birth date, zip code and phone of the member id being registered, on "beneficiaryInfo": 11 valid, 12 with the server's reason, 8 on a network error.
 */
public class ActionValidateBeneficiaryInfo extends ActionResultHandler {

    public ActionValidateBeneficiaryInfo(Context context) {
        super(context, "beneficiaryInfo", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(11) : fail(12, body);
    }
}
