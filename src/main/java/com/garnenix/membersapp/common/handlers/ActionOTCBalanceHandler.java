package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.model.OTCCatalogBalance;

import java.util.List;

/**
 * Reports the OTC catalog balances on "getOTCBalance": String extra "balances" is the JSON array
 * of OTCCatalogBalance the screens parse (element 0 is the spendable balance); the list is also
 * cached on User. A failure sends result 8 and no "balances", which the screens treat as an error.
 */
public class ActionOTCBalanceHandler extends ActionResultHandler {

    public ActionOTCBalanceHandler(Context context) {
        super(context, "getOTCBalance", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, null);
        JsonArray balances = body.getAsJsonArray("balances");
        List<OTCCatalogBalance> list = new Gson().fromJson(balances, new TypeToken<List<OTCCatalogBalance>>(){}.getType());
        User.getInstance().setOtcCatalogBalance(list);
        return result(28).putExtra("balances", balances.toString());
    }
}
