package com.garnenix.membersapp.model;

import java.util.List;

/**
 * The member's OTC benefit for the period: amounts, the used share in percent and the purchases.
 */
public class OtcBalance {

    private double benefitAmount;
    private double availableAmount;
    private int amountPercentage;
    private List<Details> detailses;

    public double getBenefitAmount() {
        return benefitAmount;
    }

    public double getAvailableAmount() {
        return availableAmount;
    }

    public int getAmountPercentage() {
        return amountPercentage;
    }

    public List<Details> getDetailses() {
        return detailses;
    }

    /** One purchase charged to the benefit. */
    public static class Details {

        private String date;
        private String description;
        private double amount;

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public double getAmount() {
            return amount;
        }
    }
}
