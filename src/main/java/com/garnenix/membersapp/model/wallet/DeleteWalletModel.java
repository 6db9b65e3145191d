package com.garnenix.membersapp.model.wallet;

/** The wallet entry to delete; the answer echoes it. */
public class DeleteWalletModel {
    public int beneficiaryId;
    public int cardType;
    public String walletId;
}
