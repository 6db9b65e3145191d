/*
 * Parses the member's caregivers into an ArrayList of Caregiver on the User singleton and reports
 * on the getMyCaregivers broadcast. It sends result 28 once the list is stored, and result 8 with
 * the network error text when the body is null, is not an object, lacks a true isValid or has no
 * caregivers key.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Caregiver;
import com.garnenix.membersapp.common.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stores the caregivers of the member on User and broadcasts getMyCaregivers 28, or 8.
 */
public class ActionGetMyCaregiversHandler {

    private final Context context;

    public ActionGetMyCaregiversHandler(Context context) {
        this.context = context;
    }

    public void processResponse(JsonElement data) {
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        // getAsBoolean also accepts a JSON string, reading "true" as true.
        if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean() || !o.has("caregivers")) {
            sendBroadCastFail();
            return;
        }
        // An empty caregivers array stores an empty list and still reports 28; a JSON null there
        // stores null.
        User.getInstance().setCaregivers(new Gson().fromJson(o.get("caregivers"), new TypeToken<ArrayList<Caregiver>>() { }.getType()));
        sendBroadCastSuccess();
    }

    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getMyCaregivers");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    private void sendBroadCastSuccess() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getMyCaregivers");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }
}
