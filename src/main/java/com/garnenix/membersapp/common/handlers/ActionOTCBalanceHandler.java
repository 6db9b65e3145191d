package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.model.OTCCatalogBalance;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reports the OTC catalog balances on "getOTCBalance": String extra "balances" is the JSON array
 * of OTCCatalogBalance the screens parse (element 0 is the spendable balance); the list is also
 * cached on User. A failure sends result 8 and no "balances", which the screens treat as an error.
 */
public class ActionOTCBalanceHandler implements Callback {

    private Context context;

    public ActionOTCBalanceHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            JsonObject jResult = new JsonParser().parse(new String(responseBytes)).getAsJsonObject();
            if (jResult.has("isValid") && jResult.get("isValid").getAsBoolean()) {
                JsonArray balances = jResult.getAsJsonArray("balances");
                List<OTCCatalogBalance> list = new Gson().fromJson(balances, new TypeToken<List<OTCCatalogBalance>>(){}.getType());
                User.getInstance().setOtcCatalogBalance(list);
                Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getOTCBalance");
                broadcastIntent.putExtra("result", 28);
                broadcastIntent.putExtra("balances", balances.toString());
                context.sendBroadcast(broadcastIntent);
            } else {
                sendBroadCastFail();
            }
        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    private void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getOTCBalance");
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
