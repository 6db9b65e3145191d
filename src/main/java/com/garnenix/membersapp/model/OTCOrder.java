/*
 * Models an OTC order both as a JSON record read through Gson annotations and as an editable cart.
 * The cart is held twice: a list that keeps display order and a map keyed by item id for lookup.
 * setItemsInCart rebuilds the map from the list, and addItemToCart updates both. calculateTotal
 * and convertToSubmitOTCOrder each sum msrp times quantity. The static converter turns an order
 * into the submit request, taking provider ids from the User singleton. compareTo orders a list
 * with the newest order first.
 */
package com.garnenix.membersapp.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnenix.membersapp.BuildConfig;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.CatalogItemWarningType;
import com.garnenix.membersapp.common.Countries;
import com.garnenix.membersapp.common.Item;
import com.garnenix.membersapp.common.ShippingAddress;
import com.garnenix.membersapp.common.SubmitOTCOrder;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.WarningType;
import com.garnenix.membersapp.common.responses.OTCOrderSubmitResponse;
import com.garnenix.membersapp.wallet.CreditCard;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings("ALL")
public class OTCOrder implements Comparable<OTCOrder>, Serializable {
    @SerializedName("date")
    @Expose
    private DateTime issueDate;
    @SerializedName("deliveryDate")
    @Expose
    private DateTime deliveryDate;
    @SerializedName("orderNumber")
    @Expose
    private String orderNumber;
    @SerializedName("status")
    @Expose
    private String orderStatus;
    /**
     * Reads either itemsInCart or detail from JSON into the same list.
     */
    @SerializedName(value = "itemsInCart", alternate = "detail")
    @Expose
    private ArrayList<CatalogItem> itemsInCart;
    @SerializedName("statusDesc")
    @Expose
    private String statusDescription;
    @SerializedName(value = "subTotalAmount")
    @Expose
    private BigDecimal subtotalAmount;

    @SerializedName(value = "taxAmount")
    @Expose
    private BigDecimal taxAmount;

    @SerializedName(value = "taxAmountMun")
    @Expose
    private BigDecimal taxAmountMun;

    /**
     * Holds the server's totalAmount until calculateTotal overwrites it with the msrp sum.
     */
    @SerializedName(value = "totalAmount")
    @Expose
    private BigDecimal total;
    @SerializedName("address")
    @Expose
    private OTCAddress primaryDeliveryInfo;
    private int catalogId;
    /**
     * Index over itemsInCart by item id. After the list is replaced it must be rebuilt by
     * setItemsInCart, or lookups see stale entries.
     */
    private HashMap<Integer, CatalogItem> itemsInCartMap = new HashMap<>();
    private CreditCard creditCard;
    private OTCOrderSubmitResponse orderSubmitResponse;

    /**
     * Reads the given order and the User singleton to build the request. It may give the order an
     * empty delivery address through getPrimaryDeliveryInfo.
     */
    public static SubmitOTCOrder convertToSubmitOTCOrder(OTCOrder otcOrder) {
        SubmitOTCOrder submitOTCOrder = new SubmitOTCOrder();
        ShippingAddress shippingAddress = new ShippingAddress();

        // A null cart throws in the loop below. An empty cart gives total 0.00 and an empty item
        // list.
        ArrayList<CatalogItem> catalogItems = otcOrder.getItemsInCart();
        ArrayList<Item> items = new ArrayList<>();
        // Sums msrp times quantity per item. For example, 2 × 1.50 and 1 × 2.25 give "5.25".
        BigDecimal total = new BigDecimal("0.00");
        for (CatalogItem catalogItem : catalogItems) {
            Item item = new Item();
            item.setItemId(catalogItem.getItemCode());
            // Price is sent as the msrp's BigDecimal text, which keeps its scale, so 1.50 stays
            // "1.50".
            item.setPrice(catalogItem.getMsrp().toString());
            item.setQuantity(catalogItem.getQuantity());
            item.setTax(catalogItem.getTaxAmount());
            item.setName(catalogItem.getName());

            items.add(item);

            // Per-item tax goes into the request but is not added to this total.
            total = total.add(catalogItem.getMsrp().multiply(BigDecimal.valueOf(catalogItem.getQuantity())));
        }
        submitOTCOrder.setOrderTotal(total.toString());

        OTCAddress otcAddress = otcOrder.getPrimaryDeliveryInfo();
        // getPrimaryDeliveryInfo creates an empty address when none is set, so this branch runs
        // for every order. Items, phones, provider and platform are filled only here.
        if (otcAddress != null) {
            shippingAddress.setAddress1(otcAddress.getBeneficiaryAddress().getAddressLine1());
            shippingAddress.setAddress2(otcAddress.getBeneficiaryAddress().getAddressLine2());
            shippingAddress.setCity(otcAddress.getBeneficiaryAddress().getCountryName());
            shippingAddress.setState(otcAddress.getBeneficiaryAddress().getStateName());
            shippingAddress.setZipCode(otcAddress.getBeneficiaryAddress().getZipCode());
            // Country is always the USA constant, whatever the address holds.
            shippingAddress.setCountry(Countries.Country.USA.toString());

            submitOTCOrder.setPrimaryPhone(otcAddress.getPrimaryPhone());
            // A missing secondary phone is sent as an empty string rather than null.
            submitOTCOrder.setSecondaryPhone(otcAddress.getSecondaryPhone() != null ?
                    otcAddress.getSecondaryPhone() : "");

            submitOTCOrder.setShippingAddress(shippingAddress);
            submitOTCOrder.setItems(items);

            List<OTCProvider> otcProviders = User.getInstance().getOtcProvider();
            // Only the first listed provider is used. With none, the temporary ids from User are
            // sent, each as an empty string when unset.
            if (otcProviders != null && otcProviders.size() > 0) {
                OTCProvider provider = otcProviders.get(0);
                submitOTCOrder.setProviderId(provider.getProviderId());
                submitOTCOrder.setProviderIdProtected(provider.getServiceProviderKeyProtected());
            } else {
                String temporaryProviderId = User.getInstance().getTemporaryProviderId();
                String temporaryProtectedProviderId = User.getInstance().getTemporaryProtectedProviderId();
                submitOTCOrder.setProviderId(TextUtils.isEmpty(temporaryProviderId) ? "" : temporaryProviderId);
                submitOTCOrder.setProviderIdProtected(TextUtils.isEmpty(temporaryProtectedProviderId) ? "" : temporaryProtectedProviderId);
            }
            submitOTCOrder.setPlatform("Android");
            // Fills the version-code field with the version name, not the numeric code.
            submitOTCOrder.setVersionCode(BuildConfig.VERSION_NAME);
        }
        return submitOTCOrder;
    }

    public void setPaymentMethod(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public CreditCard getPaymentMethod() {
        return creditCard;
    }

    public HashMap<Integer, CatalogItem> getItemsInCartMap() {
        return itemsInCartMap;
    }

    public int getCatalogId() {
        return this.catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public DateTime getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(DateTime issueDate) {
        this.issueDate = issueDate;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public BigDecimal getTaxAmountMun() {
        return taxAmountMun;
    }

    public void setTaxAmountMun(BigDecimal taxAmountMun) { this.taxAmountMun = taxAmountMun; }

    public BigDecimal getSubtotalAmount() {
        return subtotalAmount;
    }

    public void setSubtotalAmount(BigDecimal subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public ArrayList<CatalogItem> getItemsInCart() {
        return itemsInCart;
    }

    /**
     * Expects a non-null list, which is stored as given. The map is cleared and refilled, so an id
     * that appears twice maps to the later item.
     */
    public void setItemsInCart(ArrayList<CatalogItem> itemsInCart) {
        this.itemsInCart = itemsInCart;
        itemsInCartMap.clear();
        for (int i = 0; i < this.itemsInCart.size(); i++) {
            CatalogItem item = this.itemsInCart.get(i);
            itemsInCartMap.put(item.getItemId(), item);
        }
    }

    public OTCAddress getPrimaryDeliveryInfo() {
        // Never returns null: a first call with no address creates an empty one and keeps it.
        if (primaryDeliveryInfo == null) primaryDeliveryInfo = new OTCAddress();
        return primaryDeliveryInfo;
    }

    public void setPrimaryDeliveryInfo(OTCAddress primaryDeliveryInfo) {
        this.primaryDeliveryInfo = primaryDeliveryInfo;
    }

    /**
     * An item is added at most once, on its first warning type whose level is not NO_WARNING.
     * Items with no warning types are skipped.
     */
    public ArrayList<CatalogItem> getItemsWithWarnings(CatalogItemWarningType defaultType) {
        ArrayList<CatalogItem> allItems = this.getItemsInCart();
        ArrayList<CatalogItem> itemsWithWarnings = new ArrayList<>();

        for (CatalogItem item : allItems) {
            for (WarningType warningType : item.getWarningTypes()) {
                if (item.getWarningType(warningType.getWarningTypeId()) != CatalogItemWarningType.NO_WARNING) {
                    itemsWithWarnings.add(item);
                    break;
                }
            }
        }
        return itemsWithWarnings;
    }

    public void setOrderSubmitResponse(OTCOrderSubmitResponse orderSubmitResponse) {
        this.orderSubmitResponse = orderSubmitResponse;
    }

    public OTCOrderSubmitResponse getOrderSubmitResponse() {
        return this.orderSubmitResponse;
    }

    //NOTE: Sorts orders with the latest issue date first
    @Override
    public int compareTo(OTCOrder o) {
        Calendar issueDateOfOtherOrder = Calendar.getInstance();
        Date incomingOrderDateAsDate = o.getIssueDate().toDate();
        issueDateOfOtherOrder.setTime(incomingOrderDateAsDate);

        Calendar issueDateOfThisOrder = Calendar.getInstance();
        Date thisOrderDateAsDate = this.issueDate.toDate();
        issueDateOfThisOrder.setTime(thisOrderDateAsDate);

        // The other order's date is compared to this one's, reversing the usual order, so an order
        // issued a day later sorts before this one. Both orders need an issue date, or toDate
        // throws.
        return issueDateOfOtherOrder.compareTo(issueDateOfThisOrder);
    }

    public DateTime getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(DateTime deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void addItemToCart(CatalogItem item) {
        // Called before the cart changes, so the list and map receive the item only after this
        // check.
        item.validateQuantityBeforeAddingToCart();

        // A known id replaces the matching list entry at the same position, so display order is
        // kept, and replaces its map entry too.
        if (this.itemsInCartMap.containsKey(item.getItemId())) {
            for (int i = 0; i < this.itemsInCart.size(); i++) {
                CatalogItem existingCatItem = this.itemsInCart.get(i);
                if (existingCatItem.getItemId() != null && existingCatItem.getItemId().equals(item.getItemId())) {
                    this.itemsInCart.set(i, item);
                    this.itemsInCartMap.put(item.getItemId(), item);
                    break;
                }
            }
        } else {
            // New ids are appended to the end of the list, keeping insertion order for display.
            this.itemsInCart.add(item);
            this.itemsInCartMap.put(item.getItemId(), item);
        }
    }

    public CatalogItem getItemFromCart(Integer itemId) {
        return this.itemsInCartMap.get(itemId);
    }

    /**
     * Only the map loses the entry and the list keeps the item, so totals and counts still include
     * it. A later addItemToCart with the same id then appends a second list entry.
     */
    public void removeItemFromCartMap(CatalogItem item) {
        this.itemsInCartMap.remove(item.getItemId());
    }

    public void calculateTotal() {
        // Resets to zero, then sums msrp times quantity over the list, ignoring the tax fields.
        // For example, 3 × 2.00 plus 1 × 0.50 gives 6.50.
        this.total = BigDecimal.ZERO;
        for (CatalogItem catalogItem : this.itemsInCart)
            this.total = this.total.add(catalogItem.getMsrp().multiply(BigDecimal.valueOf(catalogItem.getQuantity())));
    }

    /**
     * Counts units, not lines: quantities 2 and 3 give "5", and a null list gives "0".
     */
    public String getItemsInCartCount() {
        int number = 0;
        if (itemsInCart != null) {
            for (int i = 0; i < itemsInCart.size(); i++) {
                number += itemsInCart.get(i).getQuantity();
            }
        }
        return String.valueOf(number);
    }
}
