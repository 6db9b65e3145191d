/*
 * Gson target for the amounts in a payment detail reply, read into BigDecimal for exact currency
 * values; a key absent from the JSON leaves its field null.
 */
package com.garnenix.membersapp.components;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderDetailPaymentResponseModel{

    @Expose
    @SerializedName("totalAmount")
    public BigDecimal totalAmount;

    @Expose
    @SerializedName("subTotalAmount")
    public BigDecimal subTotalAmount;

    @Expose
    @SerializedName("taxAmount")
    public BigDecimal taxAmount;

    @Expose
    @SerializedName("taxAmountMun")
    public BigDecimal taxAmountMun;


}
