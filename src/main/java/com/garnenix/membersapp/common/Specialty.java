/*
 * Holds one specialty's numeric id and name as a plain mutable pair, with no checks; until set,
 * the id is 0 and the name null.
 */
package com.garnenix.membersapp.common;

/**
 * A medical specialty of the providers directory.
 */
public class Specialty {

    private int specialtyId;
    private String name;

    public int getSpecialtyId() {
        return specialtyId;
    }

    public void setSpecialtyId(int specialtyId) {
        this.specialtyId = specialtyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
