/*
 * Fetches a member's pre-authorisation requests as an OkHttp callback and turns each
 * serviceRequests entry into a BeneficiaryPreAuthorization. It stores the finished list on the
 * shared User beneficiary and broadcasts on the getPreAuth action. onResponse forwards the status
 * and body bytes to onSuccess, which sets the pre-auth flag, builds the list and broadcasts 28; a
 * parse error or network failure ends in sendBroadCastFail with 8. No isValid check is made, so
 * any JSON object that has a serviceRequests array counts as success.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.common.BeneficiaryPreAuthorization;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ActionGetPreAuthHandler implements Callback {

    private final Context context;

    public ActionGetPreAuthHandler(Context context) {
        this.context = context;
    }

    /**
     * Unlike the other handlers' failure broadcasts, this one carries no fail-reasons text, only
     * the result value.
     */
    private void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPreAuth");
        broadcastIntent.putExtra("result", 8);
        context.sendBroadcast(broadcastIntent);
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try{
            String response = new String(responseBytes);
            JsonParser parser = new JsonParser();
            JsonElement jResult = parser.parse(response);

            // When the parse yields null, no broadcast of any kind is sent.
            if(jResult != null){
                // Set before serviceRequests is read, so the flag stays true even when the parsing
                // below throws and the failure broadcast goes out.
                Helper.setPreAuthFlagStatus(context, true);
                ArrayList<BeneficiaryPreAuthorization> preAuthList = new ArrayList<>();
                JsonElement jArrayElement = jResult.getAsJsonObject().get("serviceRequests");
                JsonArray jArray = jArrayElement.getAsJsonArray();

                if(jArray.size() > 0 ){
                    // Created before the loop, but it is only sent once every item has parsed; an
                    // exception in the loop skips it.
                    Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPreAuth");

                    for(JsonElement item: jArray){
                       BeneficiaryPreAuthorization preAuthorization = new BeneficiaryPreAuthorization();
                        // serviceRequestId and receivedDate are required; referringProvider,
                        // approvalDate and decisionDate are read only when present and otherwise
                        // stay at the object's defaults.
                        preAuthorization.setServiceRequestId(item.getAsJsonObject().get("serviceRequestId").getAsInt());
                        preAuthorization.setReceivedDate(item.getAsJsonObject().get("receivedDate").getAsString());

                        if(item.getAsJsonObject().has("referringProvider") ){
                            preAuthorization.setReferringProvider(item.getAsJsonObject().get("referringProvider").getAsString());
                        }
                        if(item.getAsJsonObject().has("approvalDate")){
                            preAuthorization.setAprovalDate(item.getAsJsonObject().get("approvalDate").getAsString());
                        }
                        if(item.getAsJsonObject().has("decisionDate")){
                            preAuthorization.setDecisionDate(item.getAsJsonObject().get("decisionDate").getAsString());
                        }

                        // Status:
                        JsonElement jStatusObjEl = item.getAsJsonObject().get("status");
                        JsonElement statusObject = jStatusObjEl.getAsJsonObject();
                        // The status object with its name and serviceRequestStatusId is required;
                        // when any part is missing, the whole list fails.
                        preAuthorization.setStatus(statusObject.getAsJsonObject().get("name").getAsString());
                        preAuthorization.setStatusId(statusObject.getAsJsonObject().get("serviceRequestStatusId").getAsInt());

                        // Type:
                        JsonElement jTypeObjEl = item.getAsJsonObject().get("type");
                        JsonElement typeObject = jTypeObjEl.getAsJsonObject();
                        // The type object itself is required, but its name is optional.
                        if(typeObject.getAsJsonObject().has("name")){
                            preAuthorization.setServiceType(typeObject.getAsJsonObject().get("name").getAsString());
                        }


                        // Pre-Auth Type:
                        JsonElement jPreAuthObjEl = item.getAsJsonObject().get("preAuth");
                        JsonElement preAuthObject = jPreAuthObjEl.getAsJsonObject();
                        // preAuth, with both paNumber and serviceRequestPreAuthId, is required for
                        // every entry.
                        preAuthorization.setPaNumber(preAuthObject.getAsJsonObject().get("paNumber").getAsString());
                        preAuthorization.setServiceRequestPreAuthId(preAuthObject.getAsJsonObject().get("serviceRequestPreAuthId").getAsInt());

                        // Providers list: only the first provider is used as requester
                        JsonElement jProviderElement = item.getAsJsonObject().get("providers");
                        JsonArray jProviders = jProviderElement.getAsJsonArray();
                        if(jProviders.size()>0){

                                // The break keeps only the first provider's name as requester; a
                                // request with an empty providers array gets no requester set.
                                for(JsonElement pItem: jProviders){
                                    preAuthorization.setRequester(pItem.getAsJsonObject().get("name").getAsString());
                                    break;
                                }

                        }


                        preAuthList.add(preAuthorization);
                    }

                    // Set these on the user object:
                    User.getInstance().getBeneficiary().setPreAuthorizations(preAuthList);
                    broadcastIntent.putExtra("result", 28);
                    context.sendBroadcast(broadcastIntent);

                }else{
                    // Set list as empty
                    User.getInstance().getBeneficiary().setPreAuthorizations(preAuthList);
                    Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPreAuth");
                    broadcastIntent.putExtra("result", 28);
                    context.sendBroadcast(broadcastIntent);
                }
            }
        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    /**
     * Not part of okhttp3.Callback; it ignores its arguments and sends the same failure broadcast
     * as a network error.
     */
    public void onFailure(int statusCode, byte[] response, Throwable error) {
        sendBroadCastFail();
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
