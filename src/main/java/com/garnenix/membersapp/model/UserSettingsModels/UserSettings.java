package com.garnenix.membersapp.model.UserSettingsModels;

/** One user setting: its system configuration (code) and the user's value. */
public class UserSettings {
    private SystemConfiguration systemConfiguration;
    private String value;

    public SystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static class SystemConfiguration {
        public String ConfigurationCode;
    }
}
