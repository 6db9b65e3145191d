package com.garnenix.membersapp.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.garnenix.membersapp.model.OTCAddress;

import org.joda.time.DateTime;

/**
 * The one Gson setup for config and Retrofit: OTCAddress comes from the flat address JSON through
 * AddressDeserializer; Joda DateTime (OTC order dates) is ISO-8601 text.
 */
public class JsonUtils {

    private static Gson gson;

    public static synchronized Gson getGsonInstance() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(OTCAddress.class, new AddressDeserializer())
                    .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) -> DateTime.parse(json.getAsString()))
                    .registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (date, type, context) -> new JsonPrimitive(date.toString()))
                    .create();
        }
        return gson;
    }
}
