/*
 * Copies the member's phone numbers and addresses from the personalInfo object onto the
 * Beneficiary of the User singleton, picks the main phone number, and reports on the
 * getPersonalInformation broadcast. A body that is null, is not an object, lacks a true isValid or
 * has no personalInfo gets result 8 with the network error text. Otherwise both lists are stored
 * before result 28 is sent, so receivers read complete data.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stores the member personal data (phones, addresses, main phone) on User and the Beneficiary and broadcasts getPersonalInformation 28, or 8.
 */
public class ActionGetPersonalInformationHandler {

    private final Context context;

    public ActionGetPersonalInformationHandler(Context context) {
        this.context = context;
    }

    public void processResponse(JsonElement data) {
        JsonObject o = data == null || !data.isJsonObject() ? null : data.getAsJsonObject();
        if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean() || !o.has("personalInfo")) {
            sendBroadCastFail();
            return;
        }
        JsonObject info = o.getAsJsonObject("personalInfo");
        Gson gson = new Gson();
        ArrayList<Beneficiary.Phone> phones = gson.fromJson(info.get("phoneNumbers"), new TypeToken<ArrayList<Beneficiary.Phone>>() { }.getType());
        ArrayList<Beneficiary.Address> addresses = gson.fromJson(info.get("addresses"), new TypeToken<ArrayList<Beneficiary.Address>>() { }.getType());
        // A missing or null list is stored as an empty ArrayList, so the Beneficiary gets an empty
        // list rather than null.
        User.getInstance().getBeneficiary().setPhoneNumbers(phones == null ? new ArrayList<>() : phones);
        User.getInstance().getBeneficiary().setAddresses(addresses == null ? new ArrayList<>() : addresses);
        if (phones != null) {
            // Each primary phone overwrites the main number, so the last one wins; for example,
            // primaries at index 0 and 2 leave the number at index 2. With no primary phone, the
            // main number keeps its earlier value.
            for (Beneficiary.Phone phone : phones) {
                if (phone.isPrimary()) User.getInstance().setMainPhoneNumber(phone.getPhoneNumber());
            }
        }
        sendBroadCastSuccess();
    }

    public void sendBroadCastFail() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPersonalInformation");
        intent.putExtra("result", 8);
        intent.putExtra("fail-reasons", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    private void sendBroadCastSuccess() {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.getPersonalInformation");
        intent.putExtra("result", 28);
        context.sendBroadcast(intent);
    }
}
