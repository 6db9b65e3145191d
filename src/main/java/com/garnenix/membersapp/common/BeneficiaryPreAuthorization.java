/*
 * Holds one pre-authorization request as a plain mutable bean. Every field has its own getter and
 * setter, and nothing is validated. Dates stay as text exactly as they were set, so any parsing or
 * formatting is left to the caller.
 */
package com.garnenix.membersapp.common;

/**
 * One pre-authorization (service request) of the beneficiary.
 */
public class BeneficiaryPreAuthorization {

    /**
     * This id is separate from serviceRequestPreAuthId. The two are set independently and nothing
     * here ties one to the other. An id that was never set reads as 0.
     */
    private int serviceRequestId;
    /**
     * All date fields are plain Strings. An unset date reads as null, and whatever format the
     * setter was given comes back unchanged.
     */
    private String receivedDate;
    private String referringProvider;
    private String aprovalDate;
    private String decisionDate;
    /**
     * The status text and statusId are separate fields with separate setters. Setting one leaves
     * the other as it was, so a caller must set both to keep them in step.
     */
    private String status;
    private int statusId;
    private String serviceType;
    private String paNumber;
    private int serviceRequestPreAuthId;
    private String requester;

    public int getServiceRequestId() {
        return serviceRequestId;
    }

    public void setServiceRequestId(int serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    public String getReferringProvider() {
        return referringProvider;
    }

    public void setReferringProvider(String referringProvider) {
        this.referringProvider = referringProvider;
    }

    public String getAprovalDate() {
        return aprovalDate;
    }

    public void setAprovalDate(String aprovalDate) {
        this.aprovalDate = aprovalDate;
    }

    public String getDecisionDate() {
        return decisionDate;
    }

    public void setDecisionDate(String decisionDate) {
        this.decisionDate = decisionDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getPaNumber() {
        return paNumber;
    }

    public void setPaNumber(String paNumber) {
        this.paNumber = paNumber;
    }

    public int getServiceRequestPreAuthId() {
        return serviceRequestPreAuthId;
    }

    public void setServiceRequestPreAuthId(int serviceRequestPreAuthId) {
        this.serviceRequestPreAuthId = serviceRequestPreAuthId;
    }

    public String getRequester() {
        return requester;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }
}
