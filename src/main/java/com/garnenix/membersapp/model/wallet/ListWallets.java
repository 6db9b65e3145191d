/*
 * Response wrapper listing the member's stored payment cards as Wallet entries.
 */
package com.garnenix.membersapp.model.wallet;

import java.util.List;

public class ListWallets {
    private List<Wallet> wallets;

    public List<Wallet> getWallets() {
        return wallets;
    }
}
