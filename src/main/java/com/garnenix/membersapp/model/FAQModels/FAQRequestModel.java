package com.garnenix.membersapp.model.FAQModels;

/** Which questions to list: application domain, category and line of business. */
public class FAQRequestModel {
    private int applicationDomainId;
    private int categoryId;
    private int lineOfBusinessId;

    public void setApplicationDomainId(int applicationDomainId) {
        this.applicationDomainId = applicationDomainId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setLineOfBusinessId(int lineOfBusinessId) {
        this.lineOfBusinessId = lineOfBusinessId;
    }
}
