/*
 * Gson-mapped catalog category. Each field is bound to the JSON key of the same name. Serializing
 * a Category also serializes its item list, so CatalogItem must itself be Serializable or writing
 * it fails.
 */
package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One catalog category; colorCode is a colour text such as "#1e88e5".
 */
public class Category implements Serializable {
    @Expose
    @SerializedName("categoryId")
    private int categoryId;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The colour is kept as the text received; nothing here parses or checks it.
     */
    @Expose
    @SerializedName("colorCode")
    private String colorCode;

    /**
     * Items has a getter but no setter. It stays null when the JSON lacks the "items" key, so
     * callers must check for null before iterating.
     */
    @Expose
    @SerializedName("items")
    private List<CatalogItem> items;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public List<CatalogItem> getItems() {
        return items;
    }
}
