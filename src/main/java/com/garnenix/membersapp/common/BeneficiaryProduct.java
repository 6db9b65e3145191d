/*
 * The bean is read-only. With no setters and no constructor, its fields can only be filled by
 * reflection. Otherwise they read false and 0.
 */
package com.garnenix.membersapp.common;

/**
 * The member's plan product, from the plan-benefit answer.
 */
public class BeneficiaryProduct {
    private boolean isOTC;
    private int lineOfBusinessId;
    private int lineOfBusinessHealthPlanId;
    private int productId;

    public boolean getIsOTC() {
        return isOTC;
    }

    public int getLineOfBusinessId() {
        return lineOfBusinessId;
    }

    public int getLineOfBusinessHealthPlanId() {
        return lineOfBusinessHealthPlanId;
    }

    public int getProductId() {
        return productId;
    }
}
