/*
 * Answer of an add-wallet call: success flag, a wallet id and the server's message.
 */
package com.garnenix.membersapp.components;

public class AddWalletResponseModel {
    public boolean isValid;
    public String walletId;
    public String responseDescription;
}
