package com.garnenix.membersapp.common;

/**
 * One feature of the user's role (FeaturesConstants ids), from the token's role claim.
 */
public class Feature {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
