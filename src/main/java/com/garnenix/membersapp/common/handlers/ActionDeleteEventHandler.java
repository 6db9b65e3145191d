package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reports event deletion on the "removeEvent" broadcast. A 2xx response gives result 28; an error
 * status or a transport failure gives 8 with "fail-reasons".
 */
public class ActionDeleteEventHandler implements Callback {

    private Context context;

    public ActionDeleteEventHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBody) {
        try {
            new String(responseBody);
            Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.removeEvent");
            intent.putExtra("result", 28);
            context.sendBroadcast(intent);

        } catch (Exception ex){
            sendBroadCastFail();
        }
    }

    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        sendBroadCastFail();
    }

    private void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.removeEvent");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport errors reuse the failure path. The 500 passed here is never read.
        onFailure(500, null, null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only a 2xx status counts as a deletion; an error status is a failure.
        if (response.isSuccessful()) onSuccess(response.code(), response.body().bytes());
        else onFailure(response.code(), response.body().bytes(), null);
    }
}
