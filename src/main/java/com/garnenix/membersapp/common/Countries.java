package com.garnenix.membersapp.common;

/**
 * Countries an OTC order can be shipped to.
 */
public class Countries {
    public enum Country {
        USA
    }
}
