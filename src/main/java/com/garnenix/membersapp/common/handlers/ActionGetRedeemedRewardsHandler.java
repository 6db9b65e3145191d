/*
 * store turns the body's rewards array into Reward items with the inherited list helper and sets
 * them on the Beneficiary as its redeemed rewards; getRedeemedRewards is the action name.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.Reward;
import com.google.gson.JsonObject;

/**
 * The rewards the member redeemed. Broadcast "getRedeemedRewards": 28, or 8 with fail-reasons.
 */
public class ActionGetRedeemedRewardsHandler extends ActionDataHandler {

    public ActionGetRedeemedRewardsHandler(Context context) {
        super(context, "getRedeemedRewards");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setRedeemedRewards(list(body, "rewards", Reward.class));
    }
}
