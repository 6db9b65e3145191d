package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Reports on "createEvent": 28 with the created event's "eventId" when the server accepted it,
 * else 8 with "fail-reasons" (the server's description when it sent one).
 */
public class ActionCreateEventHandler extends ActionResultHandler {

    public ActionCreateEventHandler(Context context) {
        super(context, "createEvent", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!body.has("isValid") || !body.get("isValid").getAsBoolean()) return fail(8, body);
        return result(28).putExtra("eventId", body.getAsJsonObject("event").get("eventId").getAsString());
    }
}
