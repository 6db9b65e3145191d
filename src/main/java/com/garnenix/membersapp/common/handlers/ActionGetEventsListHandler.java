package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.common.UserEvent;
import com.garnenix.membersapp.managers.EventsManager;

import java.util.List;

/**
 * Stores the events of the asked date range in EventsManager and reports "eventsList" 28; a
 * failure reports 8 with "fail-reasons" and keeps the events already held.
 */
public class ActionGetEventsListHandler extends ActionResultHandler {

    public ActionGetEventsListHandler(Context context) {
        super(context, "eventsList", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, null);
        List<UserEvent> events = new Gson().fromJson(body.get("events"), new TypeToken<List<UserEvent>>(){}.getType());
        EventsManager.getInstance().setEvents(events);
        return result(28);
    }
}
