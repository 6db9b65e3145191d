package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.LaboratoryTest;
import com.google.gson.JsonObject;

/**
 * The tests of one lab sample, each with its history. Broadcast "getLabResultDetail": 28, or 8 with fail-reasons.
 */
public class ActionGetLabResultDetailHandler extends ActionDataHandler {

    public ActionGetLabResultDetailHandler(Context context) {
        super(context, "getLabResultDetail");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setLaboratoryTests(list(body, "tests", LaboratoryTest.class));
    }
}
