package com.garnenix.membersapp.common;

/**
 * One explanation of benefits in the EOB list; its protected id fetches the document.
 */
public class EOBItem {

    private String protectedId;

    public String getProtectedId() {
        return protectedId;
    }
}
