/*
 * Declares Retrofit endpoints for ordering from a catalog: reading a beneficiary's catalog and
 * order history by catalog type, saving a delivery address, listing counties, reading delivery
 * info, and posting order details and payments. Paths are relative to the base URL of the Retrofit
 * instance that creates this interface. Each method returns a Call that the caller must execute or
 * enqueue.
 */
package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.components.ATuMesaSubmitOrderModel;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderResponseModel;
import com.garnenix.membersapp.components.BeneficiaryDeliveryInfoResponseModel;
import com.garnenix.membersapp.components.CountiesResponseModel;
import com.garnenix.membersapp.components.OTCBeneficiaryAddress;
import com.garnenix.membersapp.components.OrderDetailPaymentRequestModel;
import com.garnenix.membersapp.components.OrderDetailPaymentResponseModel;
import com.garnenix.membersapp.model.OTCHistory;
import com.garnenix.membersapp.network.OTCProvidersResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ATuMesaInterface {

    @POST("api/payment/orderdetail")
    Call<OrderDetailPaymentResponseModel> getOrderDetail(@Body OrderDetailPaymentRequestModel requestObject);

    /**
     * catalogType is written as its decimal text into the last path segment. For example,
     * beneficiary "abc" with type 2 gives api/catalogs/beneficiary/abc/2.
     */
    @GET("api/catalogs/beneficiary/{beneficiaryProtectedId}/{catalogType}")
    Call<OTCProvidersResponseModel> getATuMesaCatalog(@Path("beneficiaryProtectedId") String beneficiaryProtectedId,@Path("catalogType") int catalogType);

    @GET("api/catalogs/order/history/{beneficiaryProtectedId}/{catalogType}")
    Call<OTCHistory> getATuMesaHistory(@Path("beneficiaryProtectedId") String beneficiaryProtectedId,@Path("catalogType") int catalogType);

    @POST("api/otc/beneficiary/{beneficiaryProtectedId}/addAddress")
    Call<OTCBeneficiaryAddress> postOTCBeneficiaryAddress(@Path("beneficiaryProtectedId") String beneficiaryProtectedId, @Body OTCBeneficiaryAddress otcAddressModel);

    @GET("api/otc/GetCounties")
    Call<CountiesResponseModel> getCounties();

    @GET("api/otc/deliveryInfo/beneficiary/{beneficiaryProtectedId}")
    Call<BeneficiaryDeliveryInfoResponseModel> getDeliveryInfo(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    /**
     * Both submit methods post the same ATuMesaSubmitOrderModel body and get the same response
     * type; only the endpoint differs, add or confirmation.
     */
    @POST("api/payment/add")
    Call<ATuMesaSubmitOrderResponseModel> submitOrder(@Body ATuMesaSubmitOrderModel requestModel);

    @POST("api/payment/confirmation")
    Call<ATuMesaSubmitOrderResponseModel> submitOrderWithPinPadTokens(@Body ATuMesaSubmitOrderModel requestObject);


}
