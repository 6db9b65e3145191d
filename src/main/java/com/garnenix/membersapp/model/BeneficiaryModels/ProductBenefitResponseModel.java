package com.garnenix.membersapp.model.BeneficiaryModels;

import com.garnenix.membersapp.common.BeneficiaryProduct;

/** Typed form of the plan-benefit answer. */
public class ProductBenefitResponseModel {
    public boolean isValid;
    public BeneficiaryProduct product;
}
