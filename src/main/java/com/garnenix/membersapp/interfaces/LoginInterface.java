package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.common.responses.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * OAuth password grant. The path is relative to the OAuth base URL and equals the API_OAUTH_TOKEN
 * setting ("token").
 */
public interface LoginInterface {

    @FormUrlEncoded
    @POST("token")
    Call<LoginResponse> login(@Field("grant_type") String grantType, @Field("username") String username,
                              @Field("password") String password, @Field("scope") String scope,
                              @Field("resource") String resource);
}
