/*
 * One entry of ProductBalancesFormat: the product benefit key to show and the feature id it
 * depends on.
 */
package com.garnenix.membersapp.model.UserSettingsModels;

public class ProductFormat {
    private String productBenefitKey;
    private int featureId;

    public String getProductBenefitKey() {
        return productBenefitKey;
    }

    public int getFeatureId() {
        return featureId;
    }
}
