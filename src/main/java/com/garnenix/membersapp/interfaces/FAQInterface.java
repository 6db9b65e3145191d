/*
 * Retrofit declaration that POSTs a FAQRequestModel to api/faq/list and parses the reply into a
 * FAQResponseModel.
 */
package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.model.FAQModels.FAQRequestModel;
import com.garnenix.membersapp.model.FAQModels.FAQResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FAQInterface {

    @POST("api/faq/list")
    Call<FAQResponseModel> getFAQs(@Body FAQRequestModel request);
}
