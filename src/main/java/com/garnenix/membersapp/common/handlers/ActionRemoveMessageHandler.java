package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.managers.MessagesManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * On a removal the server accepted, records the current message (the one both message screens
 * set before removing) as MessagesManager's deleted message, which the list drops on its next
 * resume; then reports "messageDelete" 28. Anything else reports 8 with "fail-reasons".
 */
public class ActionRemoveMessageHandler implements Callback {

    private Context context;

    public ActionRemoveMessageHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            if (jResult.has("isValid") && jResult.get("isValid").getAsBoolean()) {
                MessagesManager manager = MessagesManager.getInstance(context);
                manager.setDeletedMessage(manager.getCurrentMessage());
                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.messageDelete");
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
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.messageDelete");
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
