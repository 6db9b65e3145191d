package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.model.RatedEncounter;
import com.google.gson.JsonObject;

/**
 * A stored encounter rating; the cached encounter lists are dropped so they are fetched again with it. Broadcast "rateEncounter": 28 with the
 * server's "ratedEncounter", or 8 with fail-reasons.
 */
public class ActionRateEncounterHandler extends ActionDataHandler {

    public ActionRateEncounterHandler(Context context) {
        super(context, "rateEncounter");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        for (int type : new int[]{Constants.EncounterType.PCP, Constants.EncounterType.Specialist, Constants.EncounterType.CAMP}) {
            Helper.setEncountersFlagStatus(context, type, false);
        }
        success.putExtra("ratedEncounter", GSON.fromJson(body.get("ratedEncounter"), RatedEncounter.class));
    }
}
