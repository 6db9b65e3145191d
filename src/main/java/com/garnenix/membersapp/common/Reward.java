package com.garnenix.membersapp.common;

/**
 * A reward of the rewards catalogue, or one the member redeemed (then with its redeemed date).
 */
public class Reward {

    private int rewardId;
    private String name;
    private int points;
    private String rewardImageUrl;
    private String redeemedDate;

    public int getRewardId() {
        return rewardId;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public String getRewardImageUrl() {
        return rewardImageUrl;
    }

    public String getRedeemedDate() {
        return redeemedDate;
    }
}
