package com.garnenix.membersapp.common.handlers;

import android.content.Context;

import com.google.gson.Gson;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.responses.AuthorizationResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs on the caller's thread (HttpUtils.postSyncOauth) and stores the new client token before
 * returning, because RestApiManager.refreshClientAuthorizationToken reads it back from Helper right
 * after. No broadcast: result 7 on "clientAuthorization" would log the user out. A refused grant
 * drops the stored token, so the next client call asks for a new one.
 */
public class ActionRefreshClientTokenHandler implements Callback {

    private Context context;

    public ActionRefreshClientTokenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Helper.setClientToken(context, null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        AuthorizationResponse authorization = new Gson().fromJson(response.body().string(), AuthorizationResponse.class);
        Helper.setClientToken(context, authorization.getAccessToken());
    }
}
