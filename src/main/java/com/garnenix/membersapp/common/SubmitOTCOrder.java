/*
 * Holds one OTC order in the shape the submit calls send: the total, phones, shipping address,
 * item list, provider ids, platform and version code. It has setters and no getters, so each field
 * is filled before sending and read back only through JSON serialization.
 */
package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order as the submit calls send it (built by OTCOrder.convertToSubmitOTCOrder).
 */
public class SubmitOTCOrder implements Serializable {
    /**
     * The total is text, not a number, so it is sent exactly as it was formatted when set.
     */
    @Expose
    @SerializedName("orderTotal")
    private String orderTotal;

    @Expose
    @SerializedName("primaryPhone")
    private String primaryPhone;

    @Expose
    @SerializedName("secondaryPhone")
    private String secondaryPhone;

    @Expose
    @SerializedName("shippingAddress")
    private ShippingAddress shippingAddress;

    /**
     * setItems stores the list reference itself, so changes made to that list afterwards also
     * appear in this order.
     */
    @Expose
    @SerializedName("items")
    private ArrayList<Item> items;

    @Expose
    @SerializedName("providerId")
    private String providerId;

    /**
     * Sent together with providerId; each has its own setter, and neither is derived from the
     * other here.
     */
    @Expose
    @SerializedName("providerIdProtected")
    private String providerIdProtected;

    /**
     * Both are plain text set by the caller; this class fills in no default value.
     */
    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("versionCode")
    private String versionCode;

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public void setShippingAddress(ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setProviderIdProtected(String providerIdProtected) {
        this.providerIdProtected = providerIdProtected;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
