package com.melmelor.database.model;

/**
 * A group of members who follow each other's alarms and range, as the server lists it and as it
 * is stored locally.
 */
public class GGroup {
    private int id;
    private String name;

    public GGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
