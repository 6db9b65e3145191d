/*
 * Holds one catalog product as read from and written to JSON through Gson annotations, along with
 * the count a member is choosing and the rules for changing that count. The quantity field is
 * shared by several paths. generateQuantityFromCart copies it from the matching item in the
 * signed-in user's OTC order. validateQtyUpdate proposes a value one step up or down, or shows an
 * error dialog and returns null. validateQuantityBeforeAddingToCart raises it to at least one
 * before the item goes to the cart. Equality and hashing rest on the item code alone.
 */
package com.garnenix.membersapp.common;

import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.model.OTCOrder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class represents the catalog items
 */
public class CatalogItem implements Cloneable, Serializable {
    @Expose
    @SerializedName("itemId")
    private Integer itemId;

    @Expose
    @SerializedName("brand")
    private String brand;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("packageUnits")
    private String packageUnits;

    @Expose
    @SerializedName("compareTo")
    private String compareTo;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * Gson reads this value from either a "msrp" or a "price" key and writes it back under "msrp".
     */
    @Expose
    @SerializedName( value = "msrp", alternate = {"price"} )
    private BigDecimal msrp;

    @Expose
    @SerializedName("awp")
    private Double awp;

    /**
     * Read from a "taxAmount" or a "tax" key and written under "taxAmount".
     */
    @Expose
    @SerializedName( value = "taxAmount", alternate = {"tax"} )
    private BigDecimal taxAmount;

    @Expose
    @SerializedName("itemCode")
    private String itemCode;

    @Expose
    @SerializedName("warningTypes")
    private ArrayList<WarningType> warningTypes;

    /**
     * Read from the "warningTypesId" key. No accessor exposes it, and getWarningType takes its id
     * as an argument instead of reading this field.
     */
    @Expose
    @SerializedName("warningTypesId")
    private int warningTypeId;

    /**
     * Upper limit for the count: a value below 1 makes isOutOfStock true and blocks every
     * increment in validateQtyUpdate.
     */
    @Expose
    @SerializedName("stockQty")
    private int stockQty;

    @Expose
    @SerializedName("ndc")
    private String ndc;

    @Expose
    @SerializedName("ndc2")
    private String ndc2;

    @Expose
    @SerializedName("gpi")
    private String gpi;

    @Expose
    @SerializedName("gpi12")
    private String gpi12;

    @Expose
    @SerializedName("cin")
    private String cin;

    @Expose
    @SerializedName("bin")
    private String bin;

    /**
     * Count chosen by the member. 0 means none chosen yet, which the counter helpers show and
     * treat as 1.
     */
    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("isRestricted")
    private boolean isRestricted;

    private int available;

    //region Getters and setters

    public Integer getItemId() { return this.itemId; }
    public void setItemId(Integer value){ this.itemId = value; }

    public String getBrand() { return this.brand; }
    public void setBrand(String value) { this.brand = value; }

    public String getName() { return this.name; }
    public void setName(String value) { this.name = value; }

    public String getDescription() { return this.description; }
    public void setDescription(String value) { this.description = value; }

    public String getPackageUnits() { return this.packageUnits; }
    public void setPackageUnits(String value) { this.packageUnits = value; }

    public String getCompareTo() { return this.compareTo; }
    public void setCompareTo(String value) { this.compareTo = value; }

    public String getImageUrl() { return this.imageUrl; }
    public void setImageUrl(String value) { this.imageUrl = value; }

    public BigDecimal getMsrp() { return this.msrp; }

    /**
     * Uses the raw field, not the counter value, so a quantity of 0 gives zero. Example: msrp 4.50
     * times quantity 3 gives 13.50, keeping the scale of msrp.
     */
    public BigDecimal getMsrpForQuantity() {
        BigDecimal quantity = BigDecimal.valueOf(this.quantity);
        return this.msrp.multiply(quantity);
    }

    public void setMsrp(BigDecimal value) { this.msrp = value; }

    public Double getAwp() { return this.awp; }
    public void setAwp(Double value) { this.awp = value; }

    public BigDecimal getTaxAmount() { return this.taxAmount; }
    public void setTaxAmount(BigDecimal value) { this.taxAmount = value; }

    public String getItemCode() { return this.itemCode; }
    public void setItemCode(String value) { this.itemCode = value; }

    public String getNdc() { return this.ndc; }
    public void setNdc(String value) { this.ndc = value; }

    public String getNdc2() { return this.ndc2; }
    public void setNdc2(String value) { this.ndc2 = value; }

    public String getGpi() { return this.gpi; }
    public void setGpi(String value) { this.gpi = value; }

    public String getGpi12() { return this.gpi12; }
    public void setGpi12(String value) { this.gpi12 = value; }

    public String getCin() { return this.cin; }
    public void setCin(String value) { this.cin = value; }

    public String getBin() { return this.bin; }
    public void setBin(String value) { this.bin = value; }

    public ArrayList<WarningType> getWarningTypes() { return this.warningTypes; }
    public void setWarningTypes(ArrayList<WarningType> value) { this.warningTypes = value; }
    //endregion

    @Override
    public boolean equals(Object obj) {
        // Identity is the item code alone: items with different ids, prices or quantities but the
        // same code are equal. A null obj fails instanceof and yields false.
        if (obj instanceof CatalogItem) {
            CatalogItem objToCompare = (CatalogItem) obj;
            return objToCompare.getItemCode().equals(this.getItemCode());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal items have equal item codes, so they hash alike.
        return getItemCode() == null ? 0 : getItemCode().hashCode();
    }

    /**
     * Get Warning Type by id
     * @param warningTypeId warning type id
     * @return one of the type of warnings defined
     */
    public CatalogItemWarningType getWarningType(int warningTypeId) {
        // Delegates to the static lookup on CatalogItemWarningType, so the result depends only on
        // the argument and not on this item.
        return CatalogItemWarningType.getWarningType(warningTypeId);
    }

    public int getStockQty() {
        return stockQty;
    }

    public void setStockQty(int stockQty) {
        this.stockQty = stockQty;
    }

    /**
     * True for a stock of 0 or any negative value.
     */
    public boolean isOutOfStock() {
        return this.stockQty < 1;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public void setRestricted(boolean restricted) {
        isRestricted = restricted;
    }
    /**
     * Copy this item
     * @throws CloneNotSupportedException in case it cant
     */
    @Override
    public CatalogItem clone() throws CloneNotSupportedException {
        // super.clone already copies every field, including quantity and warningTypeId, which the
        // setters below leave out. The setter calls reassign the same references, so the copy and
        // the original share one warningTypes list.
        CatalogItem copy = (CatalogItem)super.clone();
        copy.setItemId(this.itemId);
        copy.setBrand(this.brand);
        copy.setName(this.name);
        copy.setDescription(this.description);
        copy.setPackageUnits(this.packageUnits);
        copy.setCompareTo(this.compareTo);
        copy.setImageUrl(this.imageUrl);
        copy.setMsrp(this.msrp);
        copy.setAwp(this.awp);
        copy.setTaxAmount(this.taxAmount);
        copy.setItemCode(this.itemCode);
        copy.setStockQty(this.stockQty);
        copy.setAvailable(this.available);
        copy.setNdc(this.ndc);
        copy.setNdc2(this.ndc2);
        copy.setGpi(this.gpi);
        copy.setGpi12(this.gpi12);
        copy.setCin(this.cin);
        copy.setBin(this.bin);
        copy.setWarningTypes(this.warningTypes);
        copy.setRestricted(this.isRestricted);

        return copy;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Check if its possible to add more or less items
     * @param isIncrement indicates if its adding or substracting more
     * @param item the current catalog item
     * @return the new quantity or null in case it would be 0 or bigger than stock qty
     */
    public static Integer validateQtyUpdate(Context context, boolean isIncrement, CatalogItem item) {
        // Starts from the counter value, not the raw field, so an item with quantity 0 counts as
        // holding 1. The result is only returned and never written to item.quantity, so the caller
        // must store it.
        int currentQty = item.getQuantityFromItemUICounter();

        if (isIncrement) {
            currentQty += 1;
            // Out of stock is checked before the stock comparison, so stockQty 0 shows the
            // out-of-stock message. Example: quantity 2 and stockQty 5 give 3, which is returned;
            // with stockQty 2 the not-enough-stock message shows 2 and the method returns null.
            if (item.isOutOfStock()) {
                UIHelper.promptMessage(
                        context.getString(R.string.error),
                        context.getString(R.string.outOfStock),
                        context,
                        new DialogInterface.OnDismissListener() {
                            // Dismissing the dialog does nothing more; the caller learns of the
                            // refusal only from the null return.
                            public void onDismiss(DialogInterface dialog) {}
                        }
                );
            } else if (item.getStockQty() >= currentQty) {
                return currentQty;
            } else {
                UIHelper.promptMessage(
                        context.getString(R.string.error),
                        String.format(Locale.getDefault(), context.getString(R.string.a_tu_mesa_not_enough_stock), item.getStockQty()),
                        context,
                        new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {}
                        }
                );
            }
        } else {
            // Stepping down from 1, or from 0 shown as 1, gives 0, which is refused, so this path
            // never yields a count below 1.
            currentQty -= 1;
            if (currentQty > 0) {
                return currentQty;
            } else {
                UIHelper.promptMessage(
                        context.getString(R.string.error),
                        context.getString(R.string.a_tu_mesa_invalid_input),
                        context,
                        new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {}
                        }
                );
            }
        }
        // Reached after any of the three error dialogs has been shown.
        return null;
    }

    private int getQuantityFromItemUICounter() {
        // Only exactly 0 maps to 1, so a negative quantity is returned unchanged.
        // getQuantityForCounterDisplay instead maps every value up to 0 to 1.
        return this.quantity == 0 ? 1 : this.quantity;
    }

    public String getQuantityForCounterDisplay() {
        final int quantity = this.quantity <= 0 ? 1 : this.quantity;
        return String.valueOf(quantity);
    }

    /**
     * Sets the quantity of this catalog item from the matching item in the cart
     */
    public void generateQuantityFromCart() {
        // get quantity from cart
        final OTCOrder otcOrder = User.getInstance().getOtcOrder();
        // With no order, or no cart item with this itemId, the quantity is left as it was.
        if (otcOrder != null) {
            final CatalogItem itemInCart = otcOrder.getItemFromCart(this.itemId);
            if (itemInCart != null)
                this.setQuantity(itemInCart.getQuantity());
        }
    }
    /**
     * ensure qty is at least one
     */
    public void validateQuantityBeforeAddingToCart() {
        // Example: -2 or 0 become 1, while 3 is kept.
        if(this.quantity <= 0){
            this.quantity = 1;
        }
    }
}
