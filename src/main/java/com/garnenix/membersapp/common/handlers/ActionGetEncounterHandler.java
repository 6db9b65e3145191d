package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.BeneficiaryEncounter;
import com.google.gson.JsonObject;

/**
 * One encounter, stored on the Beneficiary and sent as the Serializable "BeneficiaryEncounter" extra; a body without it fails. Broadcast "getEncounter": 28, or 8 with fail-reasons.
 */
public class ActionGetEncounterHandler extends ActionDataHandler {

    public ActionGetEncounterHandler(Context context) {
        super(context, "getEncounter");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        BeneficiaryEncounter encounter = GSON.fromJson(body.get("beneficiaryEncounter"), BeneficiaryEncounter.class);
        if (encounter == null) {
            throw new IllegalStateException("no beneficiaryEncounter");
        }
        beneficiary().setEncounter(encounter);
        success.putExtra("BeneficiaryEncounter", encounter);
    }
}
