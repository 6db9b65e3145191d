package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Reports on "markMessageAsViewed": 28 when the server accepted the message as read, else 8. The
 * list screen lowers its unread count before the call, so no screen waits for this.
 */
public class ActionMarkMessageAsViewedHandler extends ActionResultHandler {

    public ActionMarkMessageAsViewedHandler(Context context) {
        super(context, "markMessageAsViewed", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        return flag(body, "isValid") ? result(28) : fail(8, null);
    }
}
