/*
 * Request body, mapped to JSON keys through Gson annotations, that carries the orders to price
 * together with the type of the chosen card and its family flag.
 */
package com.garnenix.membersapp.components;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnenix.membersapp.common.SubmitOTCOrder;
import com.garnenix.membersapp.wallet.CreditCard;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailPaymentRequestModel implements Serializable {

    @Expose
    @SerializedName("cardType")
    public int cardType;

    @Expose
    @SerializedName("isFamily")
    public boolean isFamily;

    @Expose
    @SerializedName("orders")
    public ArrayList<SubmitOTCOrder> orders;

    public OrderDetailPaymentRequestModel(ArrayList<SubmitOTCOrder> orders, CreditCard card) {
        this.orders = orders;

        // With no card, cardType stays 0 and isFamily stays false, which are the Java defaults,
        // and those values are sent.
        if (card != null) {
            cardType = card.getCardType();
            isFamily = card.isTarjetaDeLaFamilia();
        }
    }
}
