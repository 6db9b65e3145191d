/*
 * Gson deserializer that builds an OTCAddress from a flat JSON object. Each known key, when
 * present, is copied as a string into a new Beneficiary.Address, which is then attached to the
 * result. Absent keys leave the matching address field unset, so a partial object still
 * deserializes.
 */
package com.garnenix.membersapp.common.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.model.OTCAddress;

import java.lang.reflect.Type;

public class AddressDeserializer implements JsonDeserializer<OTCAddress> {

    @Override
    public OTCAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is an array, a primitive
        // or JSON null.
        JsonObject jsonObject = json.getAsJsonObject();
        OTCAddress addressObject = new OTCAddress();
        Beneficiary.Address beneficiaryAddress = new Beneficiary.Address();

        // get returns Java null only when the key is absent. A key whose value is JSON null yields
        // JsonNull, and getAsString on that throws UnsupportedOperationException.
        if (jsonObject.get("streetAddress") != null) {
            beneficiaryAddress.setAddressLine1(jsonObject.get("streetAddress").getAsString());
        }

        if (jsonObject.get("suiteApartment") != null) {
            beneficiaryAddress.setAddressLine2(jsonObject.get("suiteApartment").getAsString());
        }

        if (jsonObject.get("city") != null) {
            beneficiaryAddress.setCountryName(jsonObject.get("city").getAsString());
        }

        if (jsonObject.get("state") != null) {
            beneficiaryAddress.setStateName(jsonObject.get("state").getAsString());
        }

        if (jsonObject.get("zipCode") != null) {
            beneficiaryAddress.setZipCode(jsonObject.get("zipCode").getAsString());
        }

        addressObject.setBeneficiaryAddress(beneficiaryAddress);
        return addressObject;
    }
}
