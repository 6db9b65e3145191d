package com.garnenix.membersapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The OTC benefit balance left to spend on a catalog.
 */
public class OTCCatalogBalance implements Serializable {
    @Expose
    @SerializedName("balance")
    private BigDecimal balance;

    public BigDecimal getBalance() {
        return balance;
    }
}
