/*
 * The constructor gives ActionDataHandler the getPharmacyDedTrack action name. store puts the
 * body's productBenefitsBalance entries, read as ProductBenefit items by the inherited list
 * helper, under the pharmacy key of the Beneficiary's benefit balances.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.ProductBenefit;
import com.google.gson.JsonObject;

/**
 * The pharmacy deductible balance. Broadcast "getPharmacyDedTrack": 28, or 8 with fail-reasons.
 */
public class ActionGetPharmacyDedTrackHandler extends ActionDataHandler {

    public ActionGetPharmacyDedTrackHandler(Context context) {
        super(context, "getPharmacyDedTrack");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setBenefitBalances("pharmacy", list(body, "productBenefitsBalance", ProductBenefit.class));
    }
}
