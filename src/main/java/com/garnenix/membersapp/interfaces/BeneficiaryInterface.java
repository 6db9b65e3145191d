/*
 * Declares one Retrofit GET for a beneficiary's plan benefits, decoded into
 * ProductBenefitResponseModel; UserSettingsInterface calls the same path but returns raw JSON.
 */
package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.model.BeneficiaryModels.ProductBenefitResponseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BeneficiaryInterface {

    @GET("api/profile/beneficiary/{beneficiaryIdProtected}/planBenefit")
    Call<ProductBenefitResponseModel> getBenefitPlan(@Path("beneficiaryIdProtected") String beneficiaryIdProtected);

}
