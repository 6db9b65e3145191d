package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.model.OTCProvider;

import java.util.List;

/**
 * Stores the OTC providers (with their catalogs) on User and reports "getOTCProvider" 28; the
 * categories screen reads them from User. A failure reports 8 with "fail-reasons".
 */
public class ActionOTCProviderHandler extends ActionResultHandler {

    public ActionOTCProviderHandler(Context context) {
        super(context, "getOTCProvider", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, null);
        List<OTCProvider> providers = new Gson().fromJson(body.get("providers"), new TypeToken<List<OTCProvider>>(){}.getType());
        User.getInstance().setOtcProvider(providers);
        return result(28);
    }
}
