package com.garnenix.membersapp.common;

/**
 * One row of the catalog list: a category header or a catalog item row. The type's ordinal is the
 * adapter's view type.
 */
public class AdapterItem {

    public enum Type { HEADER, ROWITEM }

    private Category category;
    private CatalogItem catalogItem;
    private Type type;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
