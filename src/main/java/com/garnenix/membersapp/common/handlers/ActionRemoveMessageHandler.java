package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.garnenix.membersapp.managers.MessagesManager;

/**
 * On a removal the server accepted, records the current message (the one both message screens
 * set before removing) as MessagesManager's deleted message, which the list drops on its next
 * resume; then reports "messageDelete" 28. Anything else reports 8 with "fail-reasons".
 */
public class ActionRemoveMessageHandler extends ActionResultHandler {

    public ActionRemoveMessageHandler(Context context) {
        super(context, "messageDelete", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, body);
        MessagesManager manager = MessagesManager.getInstance(context);
        manager.setDeletedMessage(manager.getCurrentMessage());
        return result(28);
    }
}
