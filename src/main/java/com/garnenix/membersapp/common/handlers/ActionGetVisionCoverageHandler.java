/*
 * Saves the vision benefit balances from a successful reply on the beneficiary, under the key
 * "vision".
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.ProductBenefit;
import com.google.gson.JsonObject;

/**
 * The vision (eyewear) benefit balance. Broadcast "getVisionCoverage": 28, or 8 with fail-reasons.
 */
public class ActionGetVisionCoverageHandler extends ActionDataHandler {

    public ActionGetVisionCoverageHandler(Context context) {
        super(context, "getVisionCoverage");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        // The list is read from the reply's productBenefitsBalance array as ProductBenefit items.
        beneficiary().setBenefitBalances("vision", list(body, "productBenefitsBalance", ProductBenefit.class));
    }
}
