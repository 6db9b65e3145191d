package com.garnenix.membersapp.model.UserSettingsModels;

import java.util.ArrayList;
import java.util.List;

/**
 * The BALANCES_FORMATS_JSON setting: which benefit balances are shown, each behind a feature.
 */
public class ProductBalancesFormat {
    private List<ProductFormat> productFormats = new ArrayList<>();

    public List<ProductFormat> getProductFormats() {
        return productFormats;
    }
}
