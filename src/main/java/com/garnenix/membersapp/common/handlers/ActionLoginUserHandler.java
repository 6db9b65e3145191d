/*
 * Handles the login reply: it reads the user's role from the access-token payload, saves the
 * tokens, starts the basic-profile request and registers the device for push messages. onSuccess
 * maps the body onto LoginResponse and calls processUserLoginResponse, which hands control to
 * ActionBasicProfileHandler through a RestAPIClient callback. Failures become userLogin broadcasts
 * with result 8 and an error text, taken from the nested error description when one can be read.
 * The static decoded and getJson pair splits a JWT and Base64-URL-decodes its middle segment.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.Role;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.responses.BasicProfileResponse;
import com.garnenix.membersapp.common.responses.LoginResponse;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Login Actions Class
 */

public class ActionLoginUserHandler {

    private Context context;

    public ActionLoginUserHandler(Context context) {
        this.context = context;
    }

    /**
     * Has no try/catch, so a malformed body or a missing access token throws to the caller and no
     * broadcast is sent.
     */
    public void onSuccess(int statusCode, byte[] responseBytes) {
        String response = new String(responseBytes);
        Gson gson = new Gson();
        LoginResponse loginResult = gson.fromJson(response, LoginResponse.class);
        processUserLoginResponse(loginResult);
    }

    public void processLoginFail(LoginResponse errorResponse){
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.userLogin");
        broadcastIntent.putExtra("result", 8);
        try {
            Gson gson = new Gson();
            // errorDescription holds JSON text inside a string, so it is parsed a second time into
            // ErrorDescription; a null description or bad JSON ends in the catch, which uses the
            // generic network message.
            LoginResponse.ErrorDescription description = gson.fromJson(errorResponse.getErrorDescription(), LoginResponse.ErrorDescription.class);
            String descriptionMsg = description.getResponseDescription();
            if (descriptionMsg != null) broadcastIntent.putExtra("result_error_description", descriptionMsg);
            else broadcastIntent.putExtra("result_error_description", context.getString(R.string.error_network));
        } catch (Exception e) {
            broadcastIntent.putExtra("result_error_description", context.getString(R.string.error_network));
        }
        context.sendBroadcast(broadcastIntent);
    }

    public void processUserLoginResponse(LoginResponse response) {
        Gson gson = new Gson();
        // Only the payload segment of the token is decoded; the signature is not checked here.
        String jsonToken = ActionLoginUserHandler.decoded(response.getAccessToken());
        JSONObject payload;
        try {
            payload = new JSONObject(jsonToken);
            Object role = payload.get("role");
            JSONArray roles = new JSONArray(role.toString());
            // Only the first entry of the role claim is kept; an empty array throws JSONException,
            // which is only printed, and the earlier role on User stays.
            JSONObject firstRole = roles.getJSONObject(0);

            Role userRole = gson.fromJson(firstRole.toString(), Role.class);
            User.getInstance().setUserRole(userRole);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when role parsing failed, because only JSONException is caught above; any
        // other exception from decoding leaves the tokens unsaved.
        Helper.setUserToken(context, response.getAccessToken(), response.getExpiresInMilliseconds(), response.getRefresh_token());
        // Get call for User Information:
        RestAPIClient restClientCall = new RestAPIClient(new RestApiClientInt<BasicProfileResponse>() {
                                                                   @Override
                                                                   public void response(BasicProfileResponse result) {
                                                                       // Both the success result and the failure that
                                                                       // carries a body go to processBasicProfile; only a
                                                                       // failure with no body uses processFailure.
                                                                       new ActionBasicProfileHandler(context).processBasicProfile(result);
                                                                   }

                                                                   @Override
                                                                   public void failure() {
                                                                       new ActionBasicProfileHandler(context).processFailure();
                                                                   }

                                                                   @Override
                                                                   public void failure(BasicProfileResponse basicProfileResult) {
                                                                       new ActionBasicProfileHandler(context).processBasicProfile(basicProfileResult);
                                                                   }

                                                           }, context);

        restClientCall.getUserBasicProfile();


        /***************************************************************************************************************
         * 1. Every time a user logs in, register the device with the stored Firebase token.
         ***************************************************************************************************************/

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // When no Firebase token has been stored yet, an empty string is registered.
        String firebaseToken = pref.getString("firebase-token", "");

        // getDeviceName is passed for two separate arguments.
        MMMIntentService.startActionRegisterDevice(context, "2", firebaseToken, getDeviceName(),
                getDeviceName(), getAndroidVersion());

    }

    public void onFailure(int statusCode, byte[] responseBytes, Throwable error) {
        try {
            String response = new String(responseBytes);
            String message = null;
            LoginResponse res;
            Gson gson = new Gson();
            // A null body makes new String throw, so the catch sends the generic network error;
            // the same happens when either JSON parse fails.
            res = gson.fromJson(response, LoginResponse.class);
            LoginResponse.ErrorDescription description = gson.fromJson(res.getErrorDescription(), LoginResponse.ErrorDescription.class);
                message = description.getResponseDescription();
            Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.userLogin");
            broadcastIntent.putExtra("result", 8);
            if (message != null) broadcastIntent.putExtra("result_error_description", message);
            else broadcastIntent.putExtra("result_error_description", context.getString(R.string.error_network));
            context.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.userLogin");
            broadcastIntent.putExtra("result", 8);
            broadcastIntent.putExtra("result_error_description", context.getString(R.string.error_network));
            context.sendBroadcast(broadcastIntent);
        }
    }

    /******************************************************************************************************************
     * 2. Device description sent along with the device registration.
     ******************************************************************************************************************
     */
    public String getDeviceName() {
        // The check is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
        // and with model "X1" it gives "Acme X1" as well, without the name appearing twice.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For SDK_INT 30 and release "11" this returns "Android SDK: 30 (11)".
        return "Android SDK: " + sdkVersion + " (" + release +")";
    }

    /**
     * Static and overwritten on every call to decoded, so it is shared by all callers and threads.
     */
    private static String[] split;
    public static String decoded(String JWTEncoded) {
        split = JWTEncoded.split("\\.");

        // Index 1 is the JWT payload; a token without a dot throws ArrayIndexOutOfBoundsException.
        return getJson(split[1]);
    }

    private static String getJson(String strEncoded) {
        // URL_SAFE decoding matches JWT's base64url alphabet, in which '-' and '_' replace '+' and
        // '/'.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        String strJson = "";
        try {
            strJson = new String(decodedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strJson;
    }
}
