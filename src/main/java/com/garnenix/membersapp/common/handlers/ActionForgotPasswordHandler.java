package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.responses.ForgotDataResponse;

/**
 * Password reset by e-mail (RestAPIClient.forgotPassword), on "forgotPassword": 6 when the server
 * sent the reset, else 8 with its responseDescription or the network error text.
 */
public class ActionForgotPasswordHandler {

    private Context context;

    public ActionForgotPasswordHandler(Context context) {
        this.context = context;
    }

    public void processResponse(ForgotDataResponse response) {
        if (response == null || !response.isValid()) {
            processFailResponse(200, response);
            return;
        }
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.forgotPassword");
        intent.putExtra("result", 6);
        context.sendBroadcast(intent);
    }

    /** statusCode is 500 for a network error (no data), 200 for an error body. */
    public void processFailResponse(int statusCode, ForgotDataResponse response) {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.forgotPassword");
        intent.putExtra("result", 8);
        if (response != null && response.getResponseDescription() != null)
            intent.putExtra("result_error_description", response.getResponseDescription());
        else intent.putExtra("result_error_description", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }
}
