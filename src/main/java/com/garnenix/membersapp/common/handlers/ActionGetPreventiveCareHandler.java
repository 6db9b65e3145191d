/*
 * Keeps the raw preventiveCareMeasures array on the current Beneficiary, marks preventive care as
 * loaded through Helper, and announces the outcome on getPreventiveCare. It sends result 28 after
 * both steps, and result 8 with the network error text when the body is null, is not an object,
 * lacks a true isValid or has no measures key.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stores the preventive-care measures on the Beneficiary, sets the preventive-care flag and broadcasts getPreventiveCare 28, or 8.
 */
public class ActionGetPreventiveCareHandler {

    private final Context context;

    public ActionGetPreventiveCareHandler(Context context) {
        this.context = context;
    }

    public void processResponse(JsonElement data) {
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean() || !o.has("preventiveCareMeasures")) {
            sendBroadCastFail();
            return;
        }
        // The measures are stored as JSON without mapping to types; getAsJsonArray throws if the
        // key holds anything other than an array.
        User.getInstance().getBeneficiary().setPreventiveCareMeasures(o.getAsJsonArray("preventiveCareMeasures"));
        // The flag is set only after the measures are stored, so a set flag means they are
        // present.
        Helper.setPreventiveCareFlagStatus(context, true);
        sendBroadCastSuccess();
    }

    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPreventiveCare");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    private void sendBroadCastSuccess() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPreventiveCare");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }
}
