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
 * Reports the Home badges on "messageUnreadUncompletedPreventiveCareCount": ints
 * "unreadMessagesCount" and "uncompletedPreventiveCareCount" with result 28; the unread count is
 * also kept in MessagesManager. A failure reports 8 without counts (Home reads them as 0).
 */
public class ActionGetNotificationsBeneficiaryHandler implements Callback {

    private Context context;

    public ActionGetNotificationsBeneficiaryHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            if (jResult.has("isValid") && jResult.get("isValid").getAsBoolean()) {
                int unread = jResult.get("unreadMessagesCount").getAsInt();
                MessagesManager.getInstance(context).setUnreadMessages(unread);
                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.messageUnreadUncompletedPreventiveCareCount");
                broadcastIntent.putExtra("result", 28);
                broadcastIntent.putExtra("unreadMessagesCount", unread);
                broadcastIntent.putExtra("uncompletedPreventiveCareCount", jResult.get("uncompletedPreventiveCareCount").getAsInt());
                context.sendBroadcast(broadcastIntent);
            } else {
                sendBroadCastFail();
            }
        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    private void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.messageUnreadUncompletedPreventiveCareCount");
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
