/*
 * Maps an already parsed reply to a caregiver invitation onto one broadcast on the inviteCaregiver
 * action. Unlike the Callback handlers, it is driven by processRequest. sendBroadCastFail is
 * public, so callers can report a failed request with the same broadcast.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Broadcasts inviteCaregiver 28 when the server took the invitation, else 8 with its reason.
 */
public class ActionInviteCaregiverHandler {

    private final Context context;

    public ActionInviteCaregiverHandler(Context context) {
        this.context = context;
    }

    public void processRequest(JsonElement data) {
        // A null or non-object reply becomes null, so it falls through to the network-error
        // branch.
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        if (o != null && o.has("isValid") && o.get("isValid").getAsBoolean()) {
            sendBroadCastSuccess();
        } else if (o != null && o.has("responseDescription")) {
            Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.inviteCaregiver");
            intent.putExtra("result", 8);
            intent.putExtra("fail-reasons", o.get("responseDescription").getAsString());
            context.sendBroadcast(intent);
        } else {
            sendBroadCastFail();
        }
    }

    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.inviteCaregiver");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    private void sendBroadCastSuccess() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.inviteCaregiver");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }
}
