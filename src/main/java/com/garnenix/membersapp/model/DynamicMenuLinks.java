package com.garnenix.membersapp.model;

import java.util.List;

/** A link added to menus: titles and URLs per language, and the menus (Constants.DynamicMenuLinks) that show it. */
public class DynamicMenuLinks {
    private String id;
    private String imgUrlMobile;
    private String titleEs;
    private String titleEn;
    private String redirectUrlEn;
    private String redirectUrlEs;
    private List<Integer> availableModules;

    public String getId() {
        return id;
    }

    public String getImgUrlMobile() {
        return imgUrlMobile;
    }

    public String getTitleEs() {
        return titleEs;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getRedirectUrlEn() {
        return redirectUrlEn;
    }

    public String getRedirectUrlEs() {
        return redirectUrlEs;
    }

    public List<Integer> getAvailableModules() {
        return availableModules;
    }
}
