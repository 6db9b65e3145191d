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
 * Reports on "markMessageAsViewed": 28 when the server accepted the message as read, else 8. The
 * list screen lowers its unread count before the call, so no screen waits for this.
 */
public class ActionMarkMessageAsViewedHandler implements Callback {

    private Context context;

    public ActionMarkMessageAsViewedHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            if (jResult.has("isValid") && jResult.get("isValid").getAsBoolean()) {
                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.markMessageAsViewed");
                broadcastIntent.putExtra("result", 28);
                context.sendBroadcast(broadcastIntent);
            } else {
                sendBroadCastFail();
            }
        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    private void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.markMessageAsViewed");
        broadcastIntent.putExtra("result", 8);
        broadcastIntent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        sendBroadCastFail();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onSuccess(response.code(), response.body().bytes());
    }
}
