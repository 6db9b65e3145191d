/*
 * Gson-mapped list of the items refused in one submitted order. It has only a getter, and the list
 * is null when the JSON has no "invalidItems" key.
 */
package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnenix.membersapp.model.OTCInvalidItem;

import java.io.Serializable;
import java.util.List;

/**
 * The refused items of one submitted order.
 */
public class InvalidOTCOrderResponse implements Serializable {
    @Expose
    @SerializedName("invalidItems")
    private List<OTCInvalidItem> invalidItems;

    public List<OTCInvalidItem> getInvalidItems() {
        return invalidItems;
    }
}
