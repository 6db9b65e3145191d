/*
 * Retrofit declaration of one POST to api/settings/dynamicMenuLinks, sending a
 * RequestDynamicMenuLinks as the JSON body and parsing the reply as ResponseDynamicMenuLinks.
 */
package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.model.RequestDynamicMenuLinks;
import com.garnenix.membersapp.model.ResponseDynamicMenuLinks;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DynamicMenuLinksInterface {

    @POST("api/settings/dynamicMenuLinks")
    Call<ResponseDynamicMenuLinks> getDynamicMenuLinks(@Body RequestDynamicMenuLinks request);
}
