package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One accepted OTC order: its number and the ISO date and time it was processed.
 */
public class SubmitOTCOrderResponse {
    @Expose
    @SerializedName("orderNumber")
    private String orderNumber;

    @Expose
    @SerializedName("processedDate")
    private String processedDate;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getProcessedDate() {
        return processedDate;
    }
}
