/*
 * Parses the reply to an OTC order submission and broadcasts it on submitOTCOrder. A server
 * refusal still carries result 28, so receivers must read the isValid extra to tell acceptance
 * from refusal. Both OkHttp callbacks end here, and the body is read whatever the HTTP status.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reports an OTC order submission on "submitOTCOrder" with result 28. Accepted: "isValid" true and
 * "responseOrder", the JSON array of SubmitOTCOrderResponse. Refused by the server: "isValid"
 * false, "submitResponse" (the reply as OTCOrderSubmitResponse JSON, naming refused items),
 * "fail-reasons" and "responseTitle" from the reply. A reply without isValid or a transport error
 * gives result 8 with "fail-reasons".
 */
public class ActionSubmitOTCOrderResponse implements Callback {

    private Context context;

    public ActionSubmitOTCOrderResponse(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            // A parse error, a non-object reply, or a missing or null field used below all land in
            // the catch, which sends the network-error result 8.
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            // Without isValid the reply cannot be classified, so it is reported like a transport
            // failure.
            if (!jResult.has("isValid")) {
                sendBroadCastFail();
                return;
            }
            Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.submitOTCOrder");
            broadcastIntent.putExtra("result", 28);
            boolean isValid = jResult.get("isValid").getAsBoolean();
            broadcastIntent.putExtra("isValid", isValid);
            if (isValid) {
                broadcastIntent.putExtra("responseOrder", jResult.getAsJsonArray("submitOrderResponses").toString());
            } else {
                // The whole reply is forwarded as text so the receiver can read which items were
                // refused.
                broadcastIntent.putExtra("submitResponse", jResult.toString());
                // Falls back to the network error text when the server sent no description.
                broadcastIntent.putExtra("fail-reasons", jResult.has("responseDescription") ?
                        jResult.get("responseDescription").getAsString() : context.getString(R.string.error_network));
                if (jResult.has("responseTitle")) {
                    broadcastIntent.putExtra("responseTitle", jResult.get("responseTitle").getAsString());
                }
            }
            context.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    private void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.submitOTCOrder");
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
        // bytes() reads the whole body. The status code is passed along, but only the JSON content
        // decides the result.
        onSuccess(response.code(), response.body().bytes());
    }
}
