/*
 * Write-only order line: it has setters but no getters, and each field is bound by Gson to the
 * JSON key of the same name.
 */
package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a submitted order; itemId carries the catalog item code.
 */
public class Item implements Serializable {
    @Expose
    @SerializedName("itemId")
    private String itemId;

    /**
     * Price is set as text while tax is a BigDecimal, so the two arrive in different forms. A
     * quantity that is never set stays 0.
     */
    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("quantity")
    private int quantity;

    /**
     * A tax that is never set stays null.
     */
    @Expose
    @SerializedName("tax")
    private BigDecimal tax;

    @Expose
    @SerializedName("name")
    private String name;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public void setName(String name) {
        this.name = name;
    }
}
