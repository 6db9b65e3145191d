package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Shared OkHttp callback of the registration, account and caregiver handlers. Every response body,
 * whatever its status, is read as a JSON object {isValid, responseDescription, ...} and turned into
 * one broadcast; an unreadable body or a transport failure gives the failure result with the
 * network error text.
 */
abstract class ActionResultHandler implements Callback {

    protected final Context context;
    private final String action;
    private final int failResult;
    private final String reasonKey;

    ActionResultHandler(Context context, String action, int failResult, String reasonKey) {
        this.context = context;
        this.action = action;
        this.failResult = failResult;
        this.reasonKey = reasonKey;
    }

    /** Stores what the body carries and returns the broadcast to send. */
    protected abstract Intent process(JsonObject body);

    protected Intent result(int result) {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService." + action);
        intent.putExtra("result", result);
        return intent;
    }

    /** The result with the server's responseDescription, or the network error text, as the reason. */
    protected Intent fail(int result, JsonObject body) {
        JsonElement description = body == null ? null : body.get("responseDescription");
        String reason = description == null || description.isJsonNull() ? context.getString(R.string.error_network) : description.getAsString();
        return result(result).putExtra(reasonKey, reason);
    }

    protected static boolean flag(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        context.sendBroadcast(fail(failResult, null));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Intent intent;
        try {
            intent = process(JsonParser.parseString(response.body().string()).getAsJsonObject());
        } catch (Exception e) {
            intent = fail(failResult, null);
        }
        context.sendBroadcast(intent);
    }
}
