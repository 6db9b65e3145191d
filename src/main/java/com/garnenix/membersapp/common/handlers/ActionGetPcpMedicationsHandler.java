/*
 * Parses the primary-care medication list from a JSON reply into Beneficiary.Drugs objects, saves
 * it on the shared User beneficiary and broadcasts success or failure on one action string.
 * onSuccess only turns the bytes into a JsonElement and hands it to processResponse, whose
 * exceptions it catches and turns into sendBroadCastFail. The class is not an OkHttp Callback, so
 * some other code has to call onSuccess, processResponse or onFailure.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.ArrayList;

public class ActionGetPcpMedicationsHandler {

    private final Context context;

    public ActionGetPcpMedicationsHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBytes) {
        try {
            String response = new String(responseBytes);
            JsonParser parser = new JsonParser();
            JsonElement jResult = parser.parse(response);

            // Any exception thrown inside processResponse, such as a missing field, is caught
            // below; callers that invoke processResponse directly get no such protection.
            processResponse(jResult);

        } catch (Exception e) {
            sendBroadCastFail();
        }
    }

    public void processResponse(JsonElement jResult) {
        if (jResult.getAsJsonObject().has("isValid") &&
                jResult.getAsJsonObject().get("isValid").getAsBoolean()) {
            JsonElement medicationsEl = jResult.getAsJsonObject().get("medications");
            // Throws when medications is absent or not an array, because get returns null or a
            // non-array element.
            JsonArray elArr = medicationsEl.getAsJsonArray();
            ArrayList<Beneficiary.Drugs> drugList = new ArrayList<>();

            // The PCP medications flag is set to true only when at least one medication arrives;
            // an empty array leaves the flag as it was and still stores an empty list.
            if(elArr.size()>0){
                Helper.setPcpMedicationsFlagStatus(context, true);
                    for(JsonElement mEl: elArr){
                        Beneficiary.Drugs drugs = new Beneficiary.Drugs();
                        // drugId, drug, drugName, strength, dosageCode, qtyDispensed and
                        // dispenseDate are all required; one missing field aborts the whole list,
                        // and nothing is stored.
                        drugs.setDrugId(mEl.getAsJsonObject().get("drugId").getAsInt());

                        JsonElement drugEl = mEl.getAsJsonObject().get("drug").getAsJsonObject();
                        drugs.setDrugName(drugEl.getAsJsonObject().get("drugName").getAsString());
                        drugs.setDrugStrength(drugEl.getAsJsonObject().get("strength").getAsString());
                        drugs.setDrugType(drugEl.getAsJsonObject().get("dosageCode").getAsString());

                        drugs.setDrugQuantity(mEl.getAsJsonObject().get("qtyDispensed").getAsInt());

                        String previousDate = mEl.getAsJsonObject().get("dispenseDate").getAsString();
                        // The date goes through UIHelper.maskDateWithFormat twice, first with the
                        // timestamp pattern and then with MM/dd/yyyy; the stored string is
                        // whatever the second call returns.
                        String formattedDate = UIHelper.maskDateWithFormat(previousDate, "yyyy-MM-dd'T'HH:mm:ss");
                        formattedDate = UIHelper.maskDateWithFormat(formattedDate, "MM/dd/yyyy");
                        drugs.setDispenseDate(formattedDate);

                        drugList.add(drugs);
                    }
            }


            // Set these on the user object:
            User.getInstance().getBeneficiary().setPrescriptedMedications(drugList);

            Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPcpMedications");
            broadcastIntent.putExtra("result", 28);
            context.sendBroadcast(broadcastIntent);


        }else{
            sendBroadCastFail();
        }
    }

    public void onFailure(int statusCode, byte[] response, Throwable error) {
        sendBroadCastFail();
    }

    /**
     * Public, unlike the matching method in the other handlers, so outside code can signal this
     * failure too; it sends 8 and a generic network error text.
     */
    public void sendBroadCastFail() {
        Intent broadcastIntent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPcpMedications");
        broadcastIntent.putExtra("result", 8);
        broadcastIntent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(broadcastIntent);
    }

}
