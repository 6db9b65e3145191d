package com.garnenix.membersapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An item code the server refused for stock, with the quantity still available.
 */
public class OTCInvalidItem implements Serializable {
    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("available")
    private Integer available;

    public String getCode() {
        return code;
    }

    public Integer getAvailable() {
        return available;
    }
}
