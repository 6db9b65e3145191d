package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Reports on "editEvent": 28 with the changed event's "eventId" when the server accepted it,
 * else 8 with "fail-reasons" (the server's description when it sent one).
 */
public class ActionEditEventHandler extends ActionResultHandler {

    public ActionEditEventHandler(Context context) {
        super(context, "editEvent", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!body.has("isValid") || !body.get("isValid").getAsBoolean()) return fail(8, body);
        return result(28).putExtra("eventId", body.getAsJsonObject("event").get("eventId").getAsString());
    }
}
