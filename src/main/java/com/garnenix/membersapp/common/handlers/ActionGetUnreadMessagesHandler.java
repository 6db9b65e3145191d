package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.garnenix.membersapp.managers.MessagesManager;

/**
 * Stores the number of unread messages in MessagesManager and reports it on "getUnreadMessages"
 * (result 28, int "unreadMessagesCount"); a failure reports 8 with "fail-reasons".
 */
public class ActionGetUnreadMessagesHandler extends ActionResultHandler {

    public ActionGetUnreadMessagesHandler(Context context) {
        super(context, "getUnreadMessages", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, null);
        int unread = body.getAsJsonArray("messages").size();
        MessagesManager.getInstance(context).setUnreadMessages(unread);
        return result(28).putExtra("unreadMessagesCount", unread);
    }
}
