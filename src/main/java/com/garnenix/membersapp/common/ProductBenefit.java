/*
 * Gson model of one product benefit and its balances. Every JSON key has the same name as its
 * field. Gson fills the fields directly, and the getters and setters hand them to other code
 * unchanged. @Expose only matters when the Gson instance is built to exclude fields that lack it.
 * The class has no logic, so the amounts and their formatted strings come from whatever the JSON
 * holds.
 */
package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ProductBenefit {

    @SerializedName("productBenefitKey")
    @Expose
    private String productBenefitKey;

    @SerializedName("productBenefitName")
    @Expose
    private String productBenefitName;
    /**
     * BigDecimal keeps the JSON number exactly as sent, with no binary floating-point rounding. A
     * missing key leaves the field null.
     */
    @SerializedName("maxBalance")
    @Expose
    private BigDecimal maxBalance;

    @SerializedName("availableBalance")
    @Expose
    private BigDecimal availableBalance;

    @SerializedName("accumulativeBalance")
    @Expose
    private BigDecimal accumulativeBalance;

    /**
     * Dates are kept as the raw strings from the JSON and are never parsed here, so their format
     * is whatever the payload uses.
     */
    @SerializedName("balanceAsOfDate")
    @Expose
    private String balanceAsOfDate;
    @SerializedName("balanceStartDate")
    @Expose
    private String balanceStartDate;
    @SerializedName("balanceExpirationDate")
    @Expose
    private String balanceExpirationDate;
    /**
     * The boxed Integer lets a missing or null JSON value stay null rather than becoming 0.
     */
    @SerializedName("balanceResetPeriod")
    @Expose
    private Integer balanceResetPeriod;
    /**
     * The primitive boolean reads as false when the key is missing from the JSON.
     */
    @SerializedName("isProductBenefitAvailable")
    @Expose
    private boolean isProductBenefitAvailable;
    @SerializedName("productBenefitLabel")
    @Expose
    private String productBenefitLabel;
    /**
     * The formatted strings are stored as received. No code in this class derives them from, or
     * keeps them consistent with, the BigDecimal fields.
     */
    @SerializedName("maxBalanceFormatted")
    @Expose
    private String maxBalanceFormatted;
    @SerializedName("totalUsedFormatted")
    @Expose
    private String totalUsedFormatted;

    @SerializedName("availableBalanceFormatted")
    @Expose
    private String availableBalanceFormatted;

    public String getProductBenefitKey() {
        return productBenefitKey;
    }

    public void setProductBenefitKey(String productBenefitKey) {
        this.productBenefitKey = productBenefitKey;
    }

    public String getProductBenefitName() {
        return productBenefitName;
    }

    public void setProductBenefitName(String productBenefitName) {
        this.productBenefitName = productBenefitName;
    }

    public BigDecimal getMaxBalance() {
        return maxBalance;
    }

    public void setMaxBalance(BigDecimal maxBalance) {
        this.maxBalance = maxBalance;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public BigDecimal getAccumulativeBalance() {
        return accumulativeBalance;
    }

    public void setAccumulativeBalance(BigDecimal accumulativeBalance) {
        this.accumulativeBalance = accumulativeBalance;
    }

    public String getBalanceAsOfDate() {
        return balanceAsOfDate;
    }

    public void setBalanceAsOfDate(String balanceAsOfDate) {
        this.balanceAsOfDate = balanceAsOfDate;
    }

    public String getBalanceStartDate() {
        return balanceStartDate;
    }

    public void setBalanceStartDate(String balanceStartDate) {
        this.balanceStartDate = balanceStartDate;
    }

    public String getBalanceExpirationDate() {
        return balanceExpirationDate;
    }

    public void setBalanceExpirationDate(String balanceExpirationDate) {
        this.balanceExpirationDate = balanceExpirationDate;
    }

    public Integer getBalanceResetPeriod() {
        return balanceResetPeriod;
    }

    public void setBalanceResetPeriod(Integer balanceResetPeriod) {
        this.balanceResetPeriod = balanceResetPeriod;
    }

    /**
     * Autoboxes the primitive field, so this never returns null.
     */
    public Boolean getProductBenefitAvailable() {
        return isProductBenefitAvailable;
    }

    /**
     * The Boolean parameter is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setProductBenefitAvailable(Boolean productBenefitAvailable) {
        isProductBenefitAvailable = productBenefitAvailable;
    }

    public String getProductBenefitLabel() {
        return productBenefitLabel;
    }

    public void setProductBenefitLabel(String productBenefitLabel) {
        this.productBenefitLabel = productBenefitLabel;
    }

    public String getMaxBalanceFormatted() {
        return maxBalanceFormatted;
    }

    public void setMaxBalanceFormatted(String maxBalanceFormatted) {
        this.maxBalanceFormatted = maxBalanceFormatted;
    }

    public String getTotalUsedFormatted() {
        return totalUsedFormatted;
    }

    public void setTotalUsedFormatted(String totalUsedFormatted) {
        this.totalUsedFormatted = totalUsedFormatted;
    }

    public String getAvailableBalanceFormatted() {
        return availableBalanceFormatted;
    }

    public void setAvailableBalanceFormatted(String availableBalanceFormatted) {
        this.availableBalanceFormatted = availableBalanceFormatted;
    }
}
