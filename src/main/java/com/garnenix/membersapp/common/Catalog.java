package com.garnenix.membersapp.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One catalog of an OTC provider: its id and its categories of items.
 */
public class Catalog implements Serializable {
    @Expose
    @SerializedName("catalogId")
    private int catalogId;

    @Expose
    @SerializedName("categories")
    private ArrayList<Category> categories;

    public int getCatalogId() {
        return catalogId;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
