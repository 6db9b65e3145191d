package com.garnenix.membersapp.components;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped reply that holds one state and its list of counties, under the JSON names shown.
 * Fields are public, with no defaults, so any key missing from the JSON leaves its field null.
 */
public class CountiesResponseModel {

    @Expose
    @SerializedName("state")
    public StateModel state;

    /**
     * Serializable, so a StateModel can be put into an Intent or a Bundle. Its County entries are
     * also Serializable.
     */
    public static class StateModel implements Serializable {
        @Expose
        @SerializedName("stateId")
        public Integer stateId;
        @Expose
        @SerializedName("stateIdProtected")
        public String stateIdProtected;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("fipsCode")
        public String fipsCode;
        @Expose
        @SerializedName("gnisid")
        public String gnisid;
        @Expose
        @SerializedName("uspsCode")
        public String uspsCode;
        @Expose
        @SerializedName("counties")
        public List<County> counties;
    }
}
