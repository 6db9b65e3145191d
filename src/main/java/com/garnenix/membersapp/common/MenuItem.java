package com.garnenix.membersapp.common;

import android.text.Spannable;

/**
 * One entry of a list menu (health, services, directory, contact us): an id the screen dispatches
 * on, the label shown, an optional value (a phone number or an e-mail address), and for dynamic
 * links an HTML title and the URL they open.
 */
public class MenuItem {
    private String id;
    private String label;
    private String value;
    private Spannable htmlText;
    private String redirectURL;

    public MenuItem() {
    }

    public MenuItem(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public MenuItem(String id, String label, String value) {
        this(id, label);
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public Spannable getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(Spannable htmlText) {
        this.htmlText = htmlText;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }
}
