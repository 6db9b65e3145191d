package com.garnenix.membersapp.model.wallet;

import java.io.Serializable;

/** A card to add to the wallet. */
public class AddWalletModel implements Serializable {
    public String cardNumber;
    public String cvv;
    public int cardType;
    public String expirationMonth;
    public String expirationYear;
    /** Step 2 (NewAddressWalletActivity): card holder and billing address. */
    public String firstName;
    public String lastName;
    public String address;
    public String zipCode;
}
