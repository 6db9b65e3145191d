package com.garnenix.membersapp.components;

import java.io.Serializable;

/**
 * Answer of a payment: a pin-pad or checkout page to finish the payment, or the reason it failed.
 */
public class ATuMesaSubmitOrderResponseModel implements Serializable {
    public String urlPinPad;
    public String urlCheckOut;
    public String responseTitle;
    public String responseDescription;
    public boolean isValid;
    public long trxID;
}
