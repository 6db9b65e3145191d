/*
 * Works as the OkHttp callback of the client-credentials token request. A usable token is saved
 * with Helper.setClientToken and then announced by a broadcast carrying "result" 5. Every failure
 * path ends in a broadcast carrying 7.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.responses.AuthorizationResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Client-credentials token: stored with Helper.setClientToken, then "clientAuthorization" 5. A
 * refused grant, an unreadable body or a network error gives 7.
 */
public class ActionClientAuthorizationHandler implements Callback {

    private Context context;

    public ActionClientAuthorizationHandler(Context context) {
        this.context = context;
    }

    private void sendResult(int result) {
        // Receivers match on this exact action text, so it must stay in step with their intent
        // filters.
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.clientAuthorization");
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        sendResult(7);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The catch covers every failure here: an empty body makes Gson return null, so
        // getAccessToken throws and the result is 7.
        try {
            AuthorizationResponse authorization = new Gson().fromJson(response.body().string(), AuthorizationResponse.class);
            // The body is parsed before the status is checked, so an error status with readable
            // JSON still gives 7.
            if (!response.isSuccessful() || authorization.getAccessToken() == null) throw new IOException("no client token");
            // The token is stored before the broadcast, so listeners reacting to 5 can already
            // read it.
            Helper.setClientToken(context, authorization.getAccessToken());
            sendResult(5);
        } catch (Exception e) {
            sendResult(7);
        }
    }
}
