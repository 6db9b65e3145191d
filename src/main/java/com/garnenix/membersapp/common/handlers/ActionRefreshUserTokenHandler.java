/*
 * Handles the token-refresh reply: it saves the new access and refresh tokens and updates the
 * user's role from the token payload. onResponse sends the body to onSuccess; a parse failure, a
 * missing token or a network error becomes a clientAuthorization broadcast with result 7. A
 * successful refresh sends no broadcast, so callers see only failures. The JWT decoding matches
 * the login handler but uses a local array instead of a static field.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.Role;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.responses.LoginResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refresh User Token Actions Class
 */
public class ActionRefreshUserTokenHandler implements Callback {

    private Context context;

    public ActionRefreshUserTokenHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            String response = new String(responseBytes);
            Gson gson = new Gson();
            // Any exception from here to the token save, such as a bad body or a null access
            // token, is caught below and reported as the 7 broadcast.
            LoginResponse loginResult = gson.fromJson(response, LoginResponse.class);

            String jsonToken = ActionRefreshUserTokenHandler.decoded(loginResult.getAccessToken());
            JSONObject payload;
            try {
                payload = new JSONObject(jsonToken);
                Object role = payload.get("role");
                JSONArray roles = new JSONArray(role.toString());
                // An empty role array throws JSONException, which is only printed, so the tokens
                // are still saved and the earlier role stays.
                JSONObject firstRole = roles.getJSONObject(0);

                Role userRole = gson.fromJson(firstRole.toString(), Role.class);
                User.getInstance().setUserRole(userRole);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Saves the new tokens; this path sends no broadcast, so success is seen only through
            // the stored tokens.
            Helper.setUserToken(context, loginResult.getAccessToken(), loginResult.getExpiresInMilliseconds(), loginResult.getRefresh_token());

        } catch (Exception e){
            Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.clientAuthorization");
            broadcastIntent.putExtra("result", 7);
            context.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * All three arguments are ignored; every failure looks the same to receivers.
     */
    public void onFailure(int statusCode, byte[] response, Throwable error) {

        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.clientAuthorization");
        broadcastIntent.putExtra("result", 7);
        context.sendBroadcast(broadcastIntent);
    }

    public static String decoded(String JWTEncoded) {
        String[] split = JWTEncoded.split("\\.");

        // Index 1 is the JWT payload; a token with no dot throws, and onSuccess turns that into
        // the failure broadcast.
        return getJson(split[1]);
    }

    private static String getJson(String strEncoded) {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        String strJson = "";
        try {
            strJson = new String(decodedBytes, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The 500 and the nulls are only placeholders, since onFailure never reads its arguments.
        onFailure(500, null, null); // fake Network Error
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Every HTTP status goes to onSuccess; an error body with no access token fails there and
        // produces the 7 broadcast.
        onSuccess(response.code(), response.body().bytes());
    }
}
