package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.AffiliatesPcp;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;
import com.google.gson.JsonObject;

/**
 * The member's PCP onto User; no "pcp" in the body sets the PCP-empty flag. Broadcast "getPCP": 28, or 8 with fail-reasons.
 */
public class ActionGetPCPHandler extends ActionDataHandler {

    public ActionGetPCPHandler(Context context) {
        super(context, "getPCP");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        boolean empty = !body.has("pcp") || body.get("pcp").isJsonNull();
        User.getInstance().setAffiliatesPcp(empty ? null : GSON.fromJson(body.get("pcp"), AffiliatesPcp.class));
        Helper.setPcpEmpty(context, empty);
        Helper.setPCPFlagStatus(context, true);
    }
}
