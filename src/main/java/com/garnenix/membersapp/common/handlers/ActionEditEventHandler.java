package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reports on "editEvent": 28 with the changed event's "eventId" when the server accepted it,
 * else 8 with "fail-reasons" (the server's description when it sent one).
 */
public class ActionEditEventHandler implements Callback {

    private Context context;

    public ActionEditEventHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            if (jResult.has("isValid") && jResult.get("isValid").getAsBoolean()) {
                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.editEvent");
                broadcastIntent.putExtra("result", 28);
                broadcastIntent.putExtra("eventId", jResult.getAsJsonObject("event").get("eventId").getAsString());
                context.sendBroadcast(broadcastIntent);
            } else {
                sendBroadCastFail(jResult.has("responseDescription") ? jResult.get("responseDescription").getAsString() : null);
            }
        } catch (Exception e) {
            sendBroadCastFail(null);
        }
    }

    private void sendBroadCastFail(String reason) {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.editEvent");
        broadcastIntent.putExtra("result", 8);
        broadcastIntent.putExtra("fail-reasons", reason != null ? reason : context.getString(R.string.error_network));
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        sendBroadCastFail(null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onSuccess(response.code(), response.body().bytes());
    }
}
