package com.garnenix.membersapp.common.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnenix.membersapp.common.InvalidOTCOrderResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A refused OTC order submission: one entry per submitted order that has refused items.
 */
public class OTCOrderSubmitResponse implements Serializable {
    @Expose
    @SerializedName("invalidOTCOrderResponses")
    private List<InvalidOTCOrderResponse> invalidOTCOrderResponses;

    public List<InvalidOTCOrderResponse> getInvalidOTCOrderResponses() {
        return invalidOTCOrderResponses;
    }
}
