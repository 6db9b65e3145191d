package com.garnenix.membersapp.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnenix.membersapp.model.OTCAddress;

/**
 * The one Gson setup for config and Retrofit: OTCAddress comes from the flat address JSON through
 * AddressDeserializer.
 */
public class JsonUtils {

    private static Gson gson;

    public static synchronized Gson getGsonInstance() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(OTCAddress.class, new AddressDeserializer()).create();
        }
        return gson;
    }
}
