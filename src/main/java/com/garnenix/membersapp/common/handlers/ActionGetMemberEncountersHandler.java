package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.BeneficiaryEncounter;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.google.gson.JsonObject;

/**
 * The CAMP encounters (HealthActivity asks for them with the service's type code), stored under the CAMP type with its flag. Broadcast "getEncounters": 28, or 8 with fail-reasons.
 */
public class ActionGetMemberEncountersHandler extends ActionDataHandler {

    public ActionGetMemberEncountersHandler(Context context) {
        super(context, "getEncounters");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setEncounters(Constants.EncounterType.CAMP, list(body, "encounters", BeneficiaryEncounter.class));
        Helper.setEncountersFlagStatus(context, Constants.EncounterType.CAMP, true);
    }
}
