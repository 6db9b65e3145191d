package com.garnenix.membersapp.common;

import java.util.List;

/**
 * The user's role, mapped by Gson from the first element of the access token's "role" claim.
 */
public class Role {

    private String name;
    private List<Feature> features;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }
}
