/*
 * Carries one integer warning type id, which Gson maps to the JSON key "warningTypeId".
 */
package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WarningType implements Serializable {
    @SerializedName("warningTypeId")
    @Expose
    private int warningTypeId;

    public int getWarningTypeId() {
        return warningTypeId;
    }
    /**
     * Returns the id it has just stored rather than void.
     */
    public int setWarningTypeId(int warningTypeId) {
        this.warningTypeId = warningTypeId;
        return warningTypeId;
    }
}
