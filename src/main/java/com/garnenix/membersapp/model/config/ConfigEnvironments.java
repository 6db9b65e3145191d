/*
 * Holds three sets of ConfigValues that Gson fills from the JSON keys maConfig, ghpConfig and
 * flConfig, each with a plain getter and setter. A key missing from the JSON leaves its field
 * null, so callers of these getters must allow for null.
 */
package com.garnenix.membersapp.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigEnvironments {

    @SerializedName("maConfig")
    @Expose
    private ConfigValues maConfig;

    @SerializedName("ghpConfig")
    @Expose
    private ConfigValues ghpConfig;

    @SerializedName("flConfig")
    @Expose
    private ConfigValues flConfig;


    public ConfigValues getMaConfig() {
        return maConfig;
    }

    public void setMaConfig(ConfigValues config) {
        this.maConfig = config;
    }

    public ConfigValues getGhpConfig() {
        return ghpConfig;
    }

    public void setGhpConfig(ConfigValues config) {
        this.ghpConfig = config;
    }

    public ConfigValues getFlConfig() {
        return flConfig;
    }

    public void setFlConfig(ConfigValues config) {
        this.flConfig = config;
    }

}
