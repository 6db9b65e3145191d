/*
 * Gson-mapped provider record with an id, a protected service-provider key and a list of catalogs,
 * exposed only through getters.
 */
package com.garnenix.membersapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnenix.membersapp.common.Catalog;

import java.io.Serializable;
import java.util.List;

/**
 * One OTC provider with its catalogs, as the provider and catalog calls return it.
 */
public class OTCProvider implements Serializable {
    @Expose
    @SerializedName("providerId")
    private String providerId;

    /**
     * The JSON key differs from the field name and Gson matches the SerializedName string.
     * Renaming the field keeps the mapping; editing the string breaks it.
     */
    @Expose
    @SerializedName("seviceProviderKeyProtected")
    private String serviceProviderKeyProtected;

    @Expose
    @SerializedName("catalog")
    private List<Catalog> catalog;

    public String getProviderId() {
        return providerId;
    }

    public String getServiceProviderKeyProtected() {
        return serviceProviderKeyProtected;
    }

    public List<Catalog> getCatalog() {
        return catalog;
    }
}
