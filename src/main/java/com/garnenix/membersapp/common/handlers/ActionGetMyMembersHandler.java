/*
 * Fills in the ActionResultHandler process hook: it maps the body's beneficiaries array into
 * Beneficiary objects, stores them on the User singleton and returns result 28 for the
 * getMyMembers action.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.User;

import java.util.ArrayList;

/**
 * The members under the signed-in caregiver's care, stored with User.setMembers, on
 * "getMyMembers": 28 stored, 8 otherwise.
 */
public class ActionGetMyMembersHandler extends ActionResultHandler {

    public ActionGetMyMembersHandler(Context context) {
        super(context, "getMyMembers", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        // This handler passes the rejected body itself to fail along with result 8, where some
        // handlers pass null.
        if (!flag(body, "isValid")) return fail(8, body);
        ArrayList<Beneficiary> members = new Gson().fromJson(body.get("beneficiaries"), new TypeToken<ArrayList<Beneficiary>>(){}.getType());
        User.getInstance().setMembers(members);
        return result(28);
    }
}
