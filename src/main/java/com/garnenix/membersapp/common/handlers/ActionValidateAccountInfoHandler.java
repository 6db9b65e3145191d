package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Username, e-mail and password of a new account, on "accountInfo": 15 valid, 16 with the server's reason, 8 on a network error.
 */
public class ActionValidateAccountInfoHandler extends ActionResultHandler {

    public ActionValidateAccountInfoHandler(Context context) {
        super(context, "accountInfo", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(15) : fail(16, body);
    }
}
