/*
 * Turns a parsed card-information response into two image strings on the User singleton and
 * reports the outcome on the getCardInformation broadcast. processResponse checks the body, writes
 * both images and then sends result 28. Any rejected body goes to sendBroadCastFail, which sends
 * result 8 with the network error text under fail-reasons. Both outcomes use the same action, so
 * receivers tell them apart by the result extra.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stores the member card images (front and back) on User and broadcasts getCardInformation 28, or 8.
 */
public class ActionGetCardInformationHandler {

    private final Context context;

    public ActionGetCardInformationHandler(Context context) {
        this.context = context;
    }

    public void processResponse(JsonElement data) {
        // Null data, a JSON array or a primitive becomes null here, so the single test below
        // rejects it the same way as a body whose isValid is false or absent.
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean()) {
            sendBroadCastFail();
            return;
        }
        // Both images are written before the broadcast, so a receiver that reads User on result 28
        // finds the new pair.
        User.getInstance().setFrontCardImage(o.get("frontCardImage").getAsString());
        User.getInstance().setBackCardImage(o.get("backCardImage").getAsString());
        sendBroadCastSuccess();
    }

    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getCardInformation");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    private void sendBroadCastSuccess() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getCardInformation");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }
}
