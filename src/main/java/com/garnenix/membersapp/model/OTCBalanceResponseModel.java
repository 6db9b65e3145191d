/*
 * Response body wrapping the list of OTC catalog balances, read through its getter.
 */
package com.garnenix.membersapp.model;

import java.util.List;

public class OTCBalanceResponseModel {
    private List<OTCCatalogBalance> balances;

    public List<OTCCatalogBalance> getBalances() {
        return balances;
    }
}
