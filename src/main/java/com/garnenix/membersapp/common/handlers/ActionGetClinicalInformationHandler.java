/*
 * Parses a clinical information JSON body into the beneficiary's health conditions and medications
 * on the shared User singleton. It then reports on the getClinicalInformation broadcast: 28 once
 * both lists are stored, and 8 when the payload is not marked valid or parsing fails. onSuccess
 * parses the bytes with JsonParser and hands the tree to processResponse, and it catches any
 * exception from either step and turns it into result 8. Unlike the other handlers it does not
 * implement OkHttp's Callback, so a caller must invoke its methods itself.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;

import java.util.ArrayList;

public class ActionGetClinicalInformationHandler {

    private final Context context;

    public ActionGetClinicalInformationHandler(Context context) {
        this.context = context;
    }

    public void onSuccess(int statusCode, byte[] responseBody) {
        try {
            String clinicalInfoString = new String(responseBody);
            JsonElement clinicalInfo = new JsonParser().parse(clinicalInfoString);
            processResponse(clinicalInfo);

        } catch (Exception ex) {
            sendBroadCastFail();
        }
    }

    public void processResponse(JsonElement clinicalInfo) {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getClinicalInformation");
        // When clinicalInfo is null, neither result is broadcast.
        if (clinicalInfo != null){

            // The flag is set before validity is checked, so it is true even when the payload
            // turns out invalid and result 8 follows.
            Helper.setClinicalInformationFlagStatus(context, true);

            // A missing isValid and isValid false both give result 8; a non-boolean isValid
            // throws, which onSuccess also reports as 8.
            if (clinicalInfo.getAsJsonObject().has("isValid") && clinicalInfo.getAsJsonObject().get("isValid").getAsBoolean()){

                JsonArray jsonChronicConds = clinicalInfo.getAsJsonObject().get("chronicConditions").getAsJsonArray();

                ArrayList<Beneficiary.HealthConditions> healthConditions = new ArrayList<>();

                // An empty chronicConditions array skips the loop but still stores an empty list
                // below.
                if (jsonChronicConds.size() > 0) {

                    for (JsonElement jsonChronicCond: jsonChronicConds){

                        Beneficiary.HealthConditions healthCond = new Beneficiary.HealthConditions();
                        // The id falls back to 0 when it is absent or not a number, and the title
                        // falls back to an empty string.
                        try {
                            healthCond.setBeneficiaryChronicDiagnosisId(jsonChronicCond.getAsJsonObject().get("beneficiaryChronicDiagnosisId").getAsInt());
                        } catch (Exception ex) {
                            healthCond.setBeneficiaryChronicDiagnosisId(0);
                        }

                        // There is no fallback here: a condition without a
                        // diagnosis.diagnosisGroup object throws and ends the whole parse.
                        JsonElement diagnosis = jsonChronicCond.getAsJsonObject().get("diagnosis").getAsJsonObject();
                        diagnosis = diagnosis.getAsJsonObject().get("diagnosisGroup").getAsJsonObject();

                        try {
                            healthCond.setDiagnosisTitle(diagnosis.getAsJsonObject().get("name").getAsString());
                        } catch (Exception ex) {
                            healthCond.setDiagnosisTitle("");
                        }

                        try {
                            // The description is always an empty string; no description field is
                            // read from the JSON.
                            healthCond.setDiagnosisDescription("");
                        } catch (Exception ex) {
                            healthCond.setDiagnosisDescription("");
                        }

                        healthConditions.add(healthCond);
                    }

                }
                // Conditions are stored before medications are read, so a failure in the
                // medication loop leaves the new conditions in place while result 8 is sent.
                User.getInstance().getBeneficiary().setHealthConditions ( healthConditions );


                JsonArray jsonDrugs = clinicalInfo.getAsJsonObject().get("medications").getAsJsonArray();
                ArrayList<Beneficiary.Drugs> drugs = new ArrayList<>();

                // Only drugId has a fallback (0). A missing drug object, qtyDispensed, drugName,
                // dosageCode or strength throws and ends parsing.
                for (JsonElement jsonDrug: jsonDrugs){

                    Beneficiary.Drugs drug = new Beneficiary.Drugs();

                    JsonElement jsonDrugDet = jsonDrug.getAsJsonObject().get("drug").getAsJsonObject();
                    try {
                        drug.setDrugId(jsonDrugDet.getAsJsonObject().get("drugId").getAsInt());
                    } catch (Exception ex) {
                        drug.setDrugId(0);
                    }
                    drug.setDrugQuantity(jsonDrug.getAsJsonObject().get ("qtyDispensed").getAsInt());
                    drug.setDrugName(jsonDrugDet.getAsJsonObject().get("drugName").getAsString());
                    drug.setDrugType(jsonDrugDet.getAsJsonObject().get("dosageCode").getAsString());
                    drug.setDrugStrength(jsonDrugDet.getAsJsonObject().get("strength").getAsString());

                    drugs.add(drug);
                }
                User.getInstance().getBeneficiary().setDrugs (drugs);

                intent.putExtra("result", 28);
                context.sendBroadcast(intent);

            } else {
                sendBroadCastFail();
            }
        }
    }

    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        sendBroadCastFail();
    }

    public  void sendBroadCastFail(){
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getClinicalInformation");
        intent.putExtra("result", 8);
        context.sendBroadcast(intent);
    }
}
