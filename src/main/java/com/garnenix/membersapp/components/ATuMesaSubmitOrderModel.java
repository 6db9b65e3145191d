/*
 * Request body for submitting one catalog order, annotated for Gson under the JSON names shown.
 * Both constructors read the current User singleton for the payment card and the protected
 * beneficiary id. A User order with a payment method must therefore exist before construction, or
 * a NullPointerException follows. The second constructor also records the payment result codes and
 * transaction id.
 */
package com.garnenix.membersapp.components;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnenix.membersapp.common.SubmitOTCOrder;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.wallet.CreditCard;

import java.util.ArrayList;

public class ATuMesaSubmitOrderModel {

    @Expose
    @SerializedName("isFamily")
    public boolean isFamily;
    @Expose
    @SerializedName("orders")
    public ArrayList<SubmitOTCOrder> orders;
    @Expose
    @SerializedName("beneficiaryIdProtected")
    public String beneficiaryIdProtected;
    @Expose
    @SerializedName("walletId")
    public String walletId;
    @Expose
    @SerializedName("errCode")
    public String errCode;
    @Expose
    @SerializedName("apprCode")
    public String apprCode;
    /**
     * Stays 0 when the single-argument constructor is used, because it never assigns this field.
     */
    @Expose
    @SerializedName("trxID")
    public long trxID;

    /**
     * errCode and apprCode stay null here; only the four-argument constructor fills them.
     */
    public ATuMesaSubmitOrderModel(SubmitOTCOrder otcOrder) {
        CreditCard creditCard = User.getInstance().getOtcOrder().getPaymentMethod();
        this.isFamily = creditCard.isTarjetaDeLaFamilia();
        this.orders = new ArrayList<>();
        // The orders list always holds exactly the one order passed in.
        this.orders.add(otcOrder);
        this.beneficiaryIdProtected = User.getInstance().getBeneficiaryProtectedIdForATuMesa();
        // The card's wallet id is sent as a string. For example, a numeric id of 42 becomes "42".
        this.walletId = String.valueOf(creditCard.getWalletId());
    }

    public ATuMesaSubmitOrderModel(SubmitOTCOrder otcOrder, String errCode, String apprCode, long trxId) {
        CreditCard creditCard = User.getInstance().getOtcOrder().getPaymentMethod();
        this.isFamily = creditCard.isTarjetaDeLaFamilia();
        this.orders = new ArrayList<>();
        this.orders.add(otcOrder);
        this.beneficiaryIdProtected = User.getInstance().getBeneficiaryProtectedIdForATuMesa();
        this.walletId = String.valueOf(creditCard.getWalletId());
        this.errCode = errCode;
        this.apprCode = apprCode;
        this.trxID = trxId;
    }
}
