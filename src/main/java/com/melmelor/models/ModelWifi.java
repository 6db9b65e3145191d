package com.melmelor.models;

/**
 * A scanned Wi-Fi network: its SSID and signal level from 0 to 100.
 */
public class ModelWifi {
    private String name;
    private int level;

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
