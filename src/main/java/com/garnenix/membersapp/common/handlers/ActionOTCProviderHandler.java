package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.model.OTCProvider;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores the OTC providers (with their catalogs) on User and reports "getOTCProvider" 28; the
 * categories screen reads them from User. A failure reports 8 with "fail-reasons".
 */
public class ActionOTCProviderHandler implements Callback {

    private Context context;

    public ActionOTCProviderHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            if (jResult.has("isValid") && jResult.get("isValid").getAsBoolean()) {
                List<OTCProvider> providers = new Gson().fromJson(jResult.get("providers"), new TypeToken<List<OTCProvider>>(){}.getType());
                User.getInstance().setOtcProvider(providers);
                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getOTCProvider");
                broadcastIntent.putExtra("result", 28);
                context.sendBroadcast(broadcastIntent);
            } else {
                sendBroadCastFail();
            }
        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    private void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getOTCProvider");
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
        onSuccess(response.code(), response.body().bytes());
    }
}
