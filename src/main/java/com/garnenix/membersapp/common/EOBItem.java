package com.garnenix.membersapp.common;

/**
 * One explanation of benefits in the EOB list; its protected id fetches the document.
 */
public class EOBItem {

    private String protectedId;
    private String claimNumber;
    private String serviceDate;
    private String providerName;

    public String getProtectedId() {
        return protectedId;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public String getProviderName() {
        return providerName;
    }
}
