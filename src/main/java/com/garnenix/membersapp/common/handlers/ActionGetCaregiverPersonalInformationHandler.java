/*
 * Parses the signed-in caregiver's details into a Caregiver on the User singleton and announces
 * the outcome on the getCaregiverPersonalInformation broadcast. There are two ways in: OkHttp
 * calls onResponse with a raw body that is parsed here, while other callers pass an element that
 * is already parsed straight to processResponse. Result 28 follows a stored caregiver. Result 8,
 * with the network error text as fail-reasons, follows a transport failure, a body that cannot be
 * parsed, or a body that fails the checks.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Caregiver;
import com.garnenix.membersapp.common.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores the signed-in caregiver's own data on User and broadcasts getCaregiverPersonalInformation
 * 28, or 8. Serves both the HttpUtils request (as a Callback) and the RestAPIClient one.
 */
public class ActionGetCaregiverPersonalInformationHandler implements Callback {

    private final Context context;

    public ActionGetCaregiverPersonalInformationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure gives the same result 8 as an invalid body, so receivers cannot tell
        // the two apart.
        sendBroadCastFail();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            processResponse(JsonParser.parseString(response.body().string()));
        } catch (RuntimeException e) {
            sendBroadCastFail();
        }
    }

    public void processResponse(JsonElement data) {
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean() || !o.has("caregiver")) {
            sendBroadCastFail();
            return;
        }
        // Gson maps fields by name; a JSON null under caregiver passes the has check and stores
        // null.
        User.getInstance().setCaregiver(new Gson().fromJson(o.get("caregiver"), Caregiver.class));
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getCaregiverPersonalInformation");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }

    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getCaregiverPersonalInformation");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }
}
