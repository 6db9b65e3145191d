package com.garnenix.membersapp.common;

/**
 * One lab sample in the lab result list; its protected id fetches the sample's tests.
 */
public class LabResult {

    private String sampleProtectedId;
    private String sampleDate;
    private String laboratory;
    private int testsCount;
    private int outOfRangeCount;

    public String getSampleProtectedId() {
        return sampleProtectedId;
    }

    public String getSampleDate() {
        return sampleDate;
    }

    public String getLaboratory() {
        return laboratory;
    }

    public int getTestsCount() {
        return testsCount;
    }

    public int getOutOfRangeCount() {
        return outOfRangeCount;
    }
}
