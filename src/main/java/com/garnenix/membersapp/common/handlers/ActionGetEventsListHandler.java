package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.UserEvent;
import com.garnenix.membersapp.managers.EventsManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores the events of the asked date range in EventsManager and reports "eventsList" 28; a
 * failure reports 8 with "fail-reasons" and keeps the events already held.
 */
public class ActionGetEventsListHandler implements Callback {

    private Context context;

    public ActionGetEventsListHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            if (jResult.has("isValid") && jResult.get("isValid").getAsBoolean()) {
                List<UserEvent> events = new Gson().fromJson(jResult.get("events"), new TypeToken<List<UserEvent>>(){}.getType());
                EventsManager.getInstance().setEvents(events);
                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.eventsList");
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
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.eventsList");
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
