package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.garnenix.membersapp.common.Reward;
import com.google.gson.JsonObject;

/**
 * The rewards catalogue and the member's point total. Broadcast "getRewardsList": 28, or 8 with fail-reasons.
 */
public class ActionGetRewardsListHandler extends ActionDataHandler {

    public ActionGetRewardsListHandler(Context context) {
        super(context, "getRewardsList");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setRewards(list(body, "rewards", Reward.class));
        storePoints(body);
    }
}
