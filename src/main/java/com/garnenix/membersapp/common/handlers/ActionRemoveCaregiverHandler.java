package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.Caregiver;
import com.garnenix.membersapp.common.User;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A caregiver unlinked from the member: on success the caregiver whose contact id is in the
 * request path leaves the cached list. Broadcast "removeCaregiver": 28, or 8 with fail-reasons.
 */
public class ActionRemoveCaregiverHandler extends ActionDataHandler {

    private List<String> path;

    public ActionRemoveCaregiverHandler(Context context) {
        super(context, "removeCaregiver");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        List<Caregiver> caregivers = User.getInstance().getCaregivers();
        for (int i = caregivers == null ? -1 : caregivers.size() - 1; i >= 0; i--) {
            if (path.contains(caregivers.get(i).getContactId())) {
                caregivers.remove(i);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        path = call.request().url().pathSegments();
        super.onResponse(call, response);
    }
}
