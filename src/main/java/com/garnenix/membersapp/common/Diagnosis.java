package com.garnenix.membersapp.common;

import java.io.Serializable;

/**
 * One diagnosis of an encounter.
 */
public class Diagnosis implements Serializable {

    private String description;

    public String getDescription() {
        return description;
    }
}
