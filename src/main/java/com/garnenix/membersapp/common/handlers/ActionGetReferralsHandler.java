/*
 * store hands the body's referrals array, still as raw JSON, to the Beneficiary's service list
 * under the referrals key; getReferrals is the action name.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * The member's referrals to specialists. Broadcast "getReferrals": 28, or 8 with fail-reasons.
 */
public class ActionGetReferralsHandler extends ActionDataHandler {

    public ActionGetReferralsHandler(Context context) {
        super(context, "getReferrals");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setServiceList("referrals", body.getAsJsonArray("referrals"));
    }
}
