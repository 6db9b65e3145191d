package com.garnenix.membersapp.common.responses;

/**
 * One entry of a settings list (scope 101 general, 103 global): a code and its value as text.
 */
public class ConfigurationParameter {

    private String configurationCode;
    private String value;

    public String getConfigurationCode() {
        return configurationCode;
    }

    public String getValue() {
        return value;
    }

    /** "true" in any case is true; anything else, null included, is false. */
    public boolean getValueAsBoolean() {
        return Boolean.parseBoolean(value == null ? null : value.trim());
    }
}
