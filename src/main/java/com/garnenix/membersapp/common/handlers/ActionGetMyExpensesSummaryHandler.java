/*
 * Turns the expenses-summary HTTP reply into a list of ProductBenefit objects, stores it on the
 * shared User beneficiary and announces the outcome with a broadcast. OkHttp calls onResponse or
 * onFailure(Call, IOException); onResponse hands the status and body bytes to onSuccess, which
 * parses the JSON and sends the success broadcast. Every other path, including an isValid that is
 * false, a parse error or a network failure, ends in sendBroadCastFail. Success and failure use
 * the same action string and differ in the "result" extra.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.ProductBenefit;
import com.garnenix.membersapp.common.User;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ActionGetMyExpensesSummaryHandler implements Callback {

    private Context context;
    /**
     * Only assigned inside onSuccess, just before it is used, so it is null until a valid reply
     * has been handled.
     */
    private Gson gson;

    public ActionGetMyExpensesSummaryHandler(Context context) {
        this.context = context;
    }

    /**
     * The status code is not read here. A missing field or a body that is not a JSON object
     * throws, and that ends in the failure broadcast. When isValid is absent or false, nothing is
     * stored and the failure is broadcast.
     */
    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            String response = new String(responseBytes);
            JsonParser parser = new JsonParser();
            JsonElement jResult = parser.parse(response);

            if (jResult.getAsJsonObject().has("isValid") &&
                    jResult.getAsJsonObject().get("isValid").getAsBoolean()) {

                JsonElement prodBenefEl = jResult.getAsJsonObject().get("productBenefitsBalance");
                // The element is written back to text and parsed again; getAsJsonArray throws if
                // productBenefitsBalance is not an array, and the catch below turns that into the
                // failure broadcast.
                String benefitBalance = prodBenefEl.toString();
                JsonParser pr = new JsonParser();
                JsonArray elArr = pr.parse(benefitBalance).getAsJsonArray();

                gson = new GsonBuilder().create();
                Type listType = new TypeToken<List<ProductBenefit>>(){}.getType();

                // A null or missing productBenefitsBalance already throws at the toString above,
                // so here the input is always a parsed array, and an empty array gives an empty
                // list.
                List<ProductBenefit> myExpensesSummary = gson.fromJson(elArr, listType);

                // Set these on the user object:
                User.getInstance().getBeneficiary().setMyExpensesSummary((ArrayList<ProductBenefit>) myExpensesSummary);

                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getMyExpensesSummary");
                // 28 is the value this handler sends on success; the failure path sends 8 on the
                // same action, so receivers tell the two apart only by this extra.
                broadcastIntent.putExtra("result", 28);
                context.sendBroadcast(broadcastIntent);

            } else {
                sendBroadCastFail();
            }
        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    /**
     * Not part of okhttp3.Callback; it lets other callers report a failure the same way, and it
     * ignores all three arguments.
     */
    public void onFailure(int statusCode, byte[] response, Throwable error) {
        sendBroadCastFail();
    }

    private void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getMyExpensesSummary");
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
        // Every HTTP status comes through here, so an error reply is judged only by its JSON body
        // in onSuccess.
        onSuccess(response.code(), response.body().bytes());
    }
}
