/*
 * store hands the body's reimbursements array, still as raw JSON, to the Beneficiary's service
 * list under the reimbursements key; getReimbursement is the action name.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * The member's reimbursement requests. Broadcast "getReimbursement": 28, or 8 with fail-reasons.
 */
public class ActionGetReimbursementHandler extends ActionDataHandler {

    public ActionGetReimbursementHandler(Context context) {
        super(context, "getReimbursement");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setServiceList("reimbursements", body.getAsJsonArray("reimbursements"));
    }
}
