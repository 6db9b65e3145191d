/*
 * Fetches the member's groups from the server's "sos/groups" endpoint and hands them to the
 * callback as two lists, split from the JSON body's "actives" and "history" arrays with Gson. On
 * failure only the error message is passed on.
 */
package com.melmelor.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melmelor.database.model.GGroup;
import com.melmelor.services.callbacks.CallbackGetGroupsUser;

import java.util.ArrayList;

/**
 * The member's groups on the server.
 */
public class ServiceGroupsManager {

    /**
     * Fetches the member's active groups and the ended ones ("history").
     */
    public static void getGroupsUser(Context context, final CallbackGetGroupsUser callback) {
        ApiClient.get(context, "sos/groups", (body, error) -> {
            if (error != null) {
                callback.error(error);
            } else {
                callback.finish(groups(body, "actives"), groups(body, "history"));
            }
        });
    }

    /**
     * Never returns null: a missing key, or a JSON null that Gson turns into null, gives an empty
     * list, so callers can iterate both lists without checks.
     */
    private static ArrayList<GGroup> groups(JsonObject body, String key) {
        ArrayList<GGroup> groups = body.has(key) ? new Gson().fromJson(body.get(key), new TypeToken<ArrayList<GGroup>>() {}.getType()) : null;
        return groups == null ? new ArrayList<>() : groups;
    }
}
