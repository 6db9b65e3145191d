/*
 * Handles the benefits-plan response. A valid body with a product has that product stored on the
 * current Beneficiary, sets the plan-benefits flag and broadcasts "result" 28. Anything else
 * broadcasts 8 with the network error text.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.BeneficiaryProduct;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stores the plan product (OTC, line of business, health plan, product) on the Beneficiary, sets the plan-benefits flag and broadcasts getBenefitsPlan 28, or 8.
 */
public class ActionGetBenefitsPlanHandler {

    private final Context context;

    public ActionGetBenefitsPlanHandler(Context context) {
        this.context = context;
    }

    public void processResponse(JsonElement data) {
        // A null or non-object element becomes null, so it follows the failure path below.
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        // All four checks must pass; for example, {"isValid":true} with no "product" key still
        // leads to 8.
        if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean() || !o.has("product")) {
            sendBroadCastFail();
            return;
        }
        // The product is stored before the flag and the broadcast, so receivers of 28 find it
        // already in place.
        User.getInstance().getBeneficiary().setProduct(new Gson().fromJson(o.get("product"), BeneficiaryProduct.class));
        Helper.setPlanBenefitsFlagStatus(context, true);
        sendBroadCastSuccess();
    }

    /**
     * Public, so callers can report failures that happened before any response; it always sends
     * the network error text, never a server description.
     */
    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getBenefitsPlan");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    private void sendBroadCastSuccess() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getBenefitsPlan");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }
}
