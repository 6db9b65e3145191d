package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Shared OkHttp callback of the health, services and rewards data handlers. A body with
 * "isValid": true is stored and broadcast as 28; anything else is 8 with the server's
 * responseDescription (or the network error text) in fail-reasons.
 */
abstract class ActionDataHandler extends ActionResultHandler {

    protected static final Gson GSON = new Gson();

    ActionDataHandler(Context context, String action) {
        super(context, action, 8, "fail-reasons");
    }

    /** Stores what a valid body carries; extras for the listener go on the success intent. */
    protected abstract void store(JsonObject body, Intent success);

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) {
            return fail(8, body);
        }
        Intent success = result(28);
        store(body, success);
        return success;
    }

    /** The array under key as a list of type (empty when the key is absent). */
    protected static <T> ArrayList<T> list(JsonObject body, String key, Class<T> type) {
        ArrayList<T> list = body.has(key) ? GSON.fromJson(body.get(key), TypeToken.getParameterized(ArrayList.class, type).getType()) : null;
        return list == null ? new ArrayList<T>() : list;
    }

    protected static Beneficiary beneficiary() {
        return User.getInstance().getBeneficiary();
    }

    /** The member's reward points, when the body carries them. */
    protected static void storePoints(JsonObject body) {
        if (body.has("totalRewardPoints")) {
            User.getInstance().setTotalRewardsPoints(body.get("totalRewardPoints").getAsBigInteger());
        }
    }
}
