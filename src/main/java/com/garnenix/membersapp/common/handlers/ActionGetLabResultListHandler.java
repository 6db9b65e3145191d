package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.LabResult;
import com.google.gson.JsonObject;

/**
 * The member's lab samples, with the lab result flag set. Broadcast "getLabResultList": 28, or 8 with fail-reasons.
 */
public class ActionGetLabResultListHandler extends ActionDataHandler {

    public ActionGetLabResultListHandler(Context context) {
        super(context, "getLabResultList");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setLabResults(list(body, "labResults", LabResult.class));
        Helper.setLabResultListFlagStatus(context, true);
    }
}
