/*
 * Handles one page of the paged message list. The raw response bytes are parsed, each message is
 * built into a UserMessage by hand, and the page goes to MessagesManager with its totals.
 * MessagesManager.doneAction chooses the broadcast action for the page. Every failure path marks
 * the load as failed and sends result 8 on that page's action: an OkHttp failure, a body with
 * isValid false or absent, or any exception while parsing.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.NotificationType;
import com.garnenix.membersapp.common.UserMessage;
import com.garnenix.membersapp.managers.MessagesManager;
import com.garnenix.membersapp.messageActivities.MessagesListActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores one page of messages in MessagesManager. Page 1 asked for by Home sends
 * "messages_done" (Home closes its progress on it) and opens MessagesListActivity; any other page sends "REFRESH_LIST", on which the
 * list appends MessagesManager.getLastPage(). A failure sends the same broadcast with result 8.
 */
public class ActionGetMessagesListHandler implements Callback {

    private Context context;

    public ActionGetMessagesListHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        // Starts from the page MessagesManager last asked for, so a body that cannot be parsed
        // still fails the right page; the body's own page replaces it once it has been read.
        int page = MessagesManager.getInstance(context).getRequestedPage();
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            page = jResult.get("page").getAsInt();
            // The page is read before this check, so an invalid body still reports on that page's
            // action.
            if (!jResult.has("isValid") || !jResult.get("isValid").getAsBoolean()) {
                sendBroadCastFail(page);
                return;
            }
            List<UserMessage> messages = new ArrayList<>();
            for (JsonElement el : jResult.getAsJsonArray("messages")) {
                messages.add(toUserMessage(el.getAsJsonObject()));
            }
            MessagesManager.getInstance(context).setPage(page, messages, jResult.get("totalItems").getAsInt(),
                    jResult.get("unreadMessagesCount").getAsInt());

            Intent broadcastIntent = new Intent(MessagesManager.getInstance(context).doneAction(page));
            broadcastIntent.putExtra("result", 28);
            context.sendBroadcast(broadcastIntent);
            if (broadcastIntent.getAction().equals("messages_done")) {
                // FLAG_ACTIVITY_NEW_TASK is needed because starting an activity from a Context
                // that is not an Activity requires it.
                context.startActivity(new Intent(context, MessagesListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            sendBroadCastFail(page);
        }
    }

    private static UserMessage toUserMessage(JsonObject m) throws ParseException {
        UserMessage message = new UserMessage();
        message.setUserMessageId(text(m, "userMessageId"));
        message.setUserMessageIdProtected(text(m, "userMessageProtectedId"));
        message.setUserId(text(m, "userId"));
        message.setTitle(text(m, "title"));
        message.setBody(text(m, "body"));
        // A missing isViewed counts as not viewed.
        message.setIsViewed(m.has("isViewed") && m.get("isViewed").getAsBoolean());
        message.setObjectId(text(m, "objectId"));
        message.setReferenceId(text(m, "referenceId"));
        message.setReferenceProtectedId(text(m, "referenceProtectedId"));
        // parse reads only the leading yyyy-MM-dd'T'HH:mm:ss part in the device's default time
        // zone and ignores any text after the seconds; a shorter string throws ParseException and
        // fails the whole page.
        message.setCreatedDate(date(text(m, "createdDate")));
        message.setViewedDate(date(text(m, "viewedDate")));
        if (m.has("notificationType") && m.get("notificationType").isJsonObject()) {
            JsonObject t = m.getAsJsonObject("notificationType");
            NotificationType type = new NotificationType();
            type.setNotificationTypeId(text(t, "notificationTypeId"));
            type.setType(text(t, "type"));
            message.setNotificationType(type);
        }
        return message;
    }

    private static String text(JsonObject o, String key) {
        // An absent key or a JSON null gives null, so optional fields stay empty instead of
        // failing.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Date date(String iso) throws ParseException {
        return iso == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(iso);
    }

    public void onFailure(int statusCode, byte[] response, Throwable error) {
        sendBroadCastFail(MessagesManager.getInstance(context).getRequestedPage());
    }

    private void sendBroadCastFail(int page) {
        MessagesManager.getInstance(context).setLoadFailed();
        Intent broadcastIntent = new Intent(MessagesManager.getInstance(context).doneAction(page));
        broadcastIntent.putExtra("result", 8);
        broadcastIntent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The 500 is only passed along; the failure path uses neither the status nor the error.
        onFailure(500, null, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The status code is not checked, so an HTTP error body also goes through the parser, and
        // it reaches the failure path if it is not a valid page.
        onSuccess(response.code(), response.body().bytes());
    }
}
