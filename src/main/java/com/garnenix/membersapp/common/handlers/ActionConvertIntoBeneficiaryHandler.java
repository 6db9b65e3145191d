package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.RestApiManager;
import com.garnenix.membersapp.common.User;

/**
 * The signed-in caregiver also becomes a member: the new beneficiary ids go to User and the member
 * flag to Helper, on "convertIntoBeneficiary": 28 converted, 8 with the server's reason.
 */
public class ActionConvertIntoBeneficiaryHandler extends ActionResultHandler {

    public ActionConvertIntoBeneficiaryHandler(Context context) {
        super(context, "convertIntoBeneficiary", 8, "fail-reasons");
    }

    @Override
    protected Intent process(JsonObject body) {
        if (!flag(body, "isValid")) return fail(8, body);
        User.getInstance().setMember(true);
        User.getInstance().setBeneficiaryId(body.get("beneficiaryId").getAsInt());
        User.getInstance().setBeneficiaryProtectedId(body.get("beneficiaryProtectedId").getAsString());
        Helper.setIsMember(context, true);
        // Home, opened on 28, builds its menu from the token's role claims: reloaded here, off the main thread.
        RestApiManager.refreshUserAuthToken(context);
        return result(28);
    }
}
