package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.garnenix.membersapp.managers.MessagesManager;

/**
 * Reports the Home badges on "messageUnreadUncompletedPreventiveCareCount": ints
 * "unreadMessagesCount" and "uncompletedPreventiveCareCount" with result 28; the unread count is
 * also kept in MessagesManager. A failure reports 8 without counts (Home reads them as 0).
 */
public class ActionGetNotificationsBeneficiaryHandler extends ActionResultHandler {

    public ActionGetNotificationsBeneficiaryHandler(Context context) {
        super(context, "messageUnreadUncompletedPreventiveCareCount", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, null);
        int unread = body.get("unreadMessagesCount").getAsInt();
        MessagesManager.getInstance(context).setUnreadMessages(unread);
        return result(28).putExtra("unreadMessagesCount", unread)
                .putExtra("uncompletedPreventiveCareCount", body.get("uncompletedPreventiveCareCount").getAsInt());
    }
}
