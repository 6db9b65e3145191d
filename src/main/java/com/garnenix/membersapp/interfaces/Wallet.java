/*
 * Declares Retrofit endpoints to add a wallet, list a beneficiary's wallets and delete one.
 * deleteWalletModel posts a DeleteWalletModel and decodes the reply into that same type, while
 * addWallet has its own response model.
 */
package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.components.AddWalletResponseModel;
import com.garnenix.membersapp.model.wallet.AddWalletModel;
import com.garnenix.membersapp.model.wallet.DeleteWalletModel;
import com.garnenix.membersapp.model.wallet.ListWallets;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface Wallet {

    @POST("api/wallet/add")
    Call<AddWalletResponseModel> addWallet(@Body AddWalletModel requestObject);

    @GET("api/wallet/get/{beneficiaryId}")
    Call<ListWallets> getWallets(@Path("beneficiaryId") String beneficiaryId);

    @POST("api/wallet/delete")
    Call<DeleteWalletModel> deleteWalletModel(@Body DeleteWalletModel requestObject);

}
