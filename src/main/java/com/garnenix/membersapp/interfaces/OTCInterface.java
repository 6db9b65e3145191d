/*
 * Declares Retrofit endpoints for OTC: issuing and deleting authorization codes, and reading a
 * beneficiary's balance, catalog providers and order history by protected id. Each method returns
 * a Call for the caller to run.
 */
package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.model.AuthorizationCodeRequestModel;
import com.garnenix.membersapp.model.AuthorizationCodeResponseModel;
import com.garnenix.membersapp.model.OTCBalanceResponseModel;
import com.garnenix.membersapp.model.OTCHistory;
import com.garnenix.membersapp.model.OTCProviderResponseModel;
import com.garnenix.membersapp.model.ValidationResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface OTCInterface {

    /**
     * Uses the same request and response types as getMemberAuthorization; the two differ only in
     * their path.
     */
    @POST("api/otc/beneficiary/authcode")
    Call<AuthorizationCodeResponseModel> getAuthorization(@Body AuthorizationCodeRequestModel requestObject);

    /** Client token: validates MemberId and BirthDate, then issues the member's code. */
    @POST("api/otc/member/authcode")
    Call<AuthorizationCodeResponseModel> getMemberAuthorization(@Body AuthorizationCodeRequestModel requestObject);

    /**
     * The code travels as a URL path segment, which Retrofit percent-encodes, and the reply is
     * decoded into a ValidationResponseModel.
     */
    @DELETE("api/otc/beneficiary/{authCode}")
    Call<ValidationResponseModel> deleteAuthCode(@Path("authCode") String authCode);

    @GET("api/otc/balances/beneficiary/{beneficiaryIdProtected}")
    Call<OTCBalanceResponseModel> getOTCBalance(@Path("beneficiaryIdProtected") String beneficiaryIdProtected);

    @GET("api/otc/catalogs/beneficiary/{beneficiaryIdProtected}")
    Call<OTCProviderResponseModel> getOtcProvider(@Path("beneficiaryIdProtected") String beneficiaryIdProtected);

    @GET("api/otc/order/history/{beneficiaryProtectedId}")
    Call<OTCHistory> getOTCHistory(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

}
