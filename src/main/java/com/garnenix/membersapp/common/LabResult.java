package com.garnenix.membersapp.common;

/**
 * One lab sample in the lab result list; its protected id fetches the sample's tests.
 */
public class LabResult {

    private String sampleProtectedId;

    public String getSampleProtectedId() {
        return sampleProtectedId;
    }
}
