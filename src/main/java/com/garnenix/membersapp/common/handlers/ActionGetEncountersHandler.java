/*
 * Stores a parsed list of encounters for one encounter type on the current Beneficiary and
 * announces the result on the getEncounters broadcast. The type is fixed when the handler is
 * built, so each instance serves one type. Result 28 follows a stored list and a set flag; result
 * 8, with the network error text, follows a rejected body.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.BeneficiaryEncounter;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stores the encounters of one type (PCP, specialist, ...) on the Beneficiary, sets that type's
 * flag and broadcasts getEncounters 28, or 8.
 */
public class ActionGetEncountersHandler {

    private final Context context;
    /**
     * The same value keys both the stored list and the Helper flag, so the two stay in step for
     * that type.
     */
    private final int encounterType;

    public ActionGetEncountersHandler(Context context, int encounterType) {
        this.context = context;
        this.encounterType = encounterType;
    }

    public void processResponse(JsonElement data) {
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean() || !o.has("encounters")) {
            sendBroadCastFail();
            return;
        }
        // The TypeToken keeps the element type, so Gson builds BeneficiaryEncounter objects rather
        // than generic maps; an empty array stores an empty list.
        ArrayList<BeneficiaryEncounter> encounters = new Gson().fromJson(o.get("encounters"), new TypeToken<ArrayList<BeneficiaryEncounter>>() { }.getType());
        User.getInstance().getBeneficiary().setEncounters(encounterType, encounters);
        // The flag is set only after the list is stored.
        Helper.setEncountersFlagStatus(context, encounterType, true);
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getEncounters");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }

    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getEncounters");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }
}
