package com.garnenix.membersapp.common;

/**
 * One earlier result of a lab test, in LaboratoryTest's history lists.
 */
public class TestHistory {

    private String result;
    private String resultDate;

    public String getResult() {
        return result;
    }

    public String getResultDate() {
        return resultDate;
    }
}
