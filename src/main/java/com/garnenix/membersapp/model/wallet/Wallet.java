/*
 * Read-only stored-card record: the holder's name, the expiry month and year as strings, the
 * trailing card digits, the card type and the wallet id.
 */
package com.garnenix.membersapp.model.wallet;

import java.io.Serializable;

/** A stored card, shown by its last digits. */
public class Wallet implements Serializable {
    private String firstName;
    private String lastName;
    private String expirationMonth;
    private String expirationYear;
    /**
     * Holds only the last digits; this class has no field for the full number or the CVV.
     */
    private String lastCardNumbers;
    private int cardType;
    /**
     * The id that a DeleteWalletModel carries to remove this entry.
     */
    private String walletId;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getLastCardNumbers() {
        return lastCardNumbers;
    }

    public int getCardType() {
        return cardType;
    }

    public String getWalletId() {
        return walletId;
    }
}
