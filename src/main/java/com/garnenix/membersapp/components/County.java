/*
 * Gson-mapped county record with public fields under the JSON names shown. It is Serializable, so
 * it can be passed between screens in an Intent or a Bundle.
 */
package com.garnenix.membersapp.components;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class County implements Serializable {

    @Expose
    @SerializedName("countyId")
    public Integer countyId;
    @Expose
    @SerializedName("countyIdProtected")
    public String countyIdProtected;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("fipsCode")
    public String fipsCode;
    @Expose
    @SerializedName("fipsClassCode")
    public String fipsClassCode;

    /**
     * Widgets that render items through toString, such as ArrayAdapter, show the county name. A
     * missing name yields null.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
