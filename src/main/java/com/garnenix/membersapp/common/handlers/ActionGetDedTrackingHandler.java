/*
 * The constructor gives ActionDataHandler the getDedTracking action name. store puts the body's
 * productBenefitsBalance entries, read as ProductBenefit items by the inherited list helper, under
 * the moop key of the Beneficiary's benefit balances.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.ProductBenefit;
import com.google.gson.JsonObject;

/**
 * The maximum-out-of-pocket balance (ProductBenefit "moop"). Broadcast "getDedTracking": 28, or 8 with fail-reasons.
 */
public class ActionGetDedTrackingHandler extends ActionDataHandler {

    public ActionGetDedTrackingHandler(Context context) {
        super(context, "getDedTracking");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setBenefitBalances("moop", list(body, "productBenefitsBalance", ProductBenefit.class));
    }
}
