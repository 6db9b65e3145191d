/*
 * Handles the OkHttp response to a basic profile request. A 2xx body is parsed with Gson into a
 * BasicProfileResponse, which first fills analytics user properties, then the shared User
 * singleton, and then announces the login with result 4 on the userLogin broadcast. An error
 * status or a transport failure goes through processFailure, which broadcasts result 8 with the
 * network error text. The tracker is looked up once in the constructor, so App.getContext() must
 * already return the App instance when the handler is built.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.responses.BasicProfileResponse;
import com.garnenix.membersapp.managers.MelmeLorManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ActionBasicProfileHandler implements Callback {

    private Context context;
    private FirebaseAnalytics mTracker;

    public ActionBasicProfileHandler(Context context) {
        this.context = context;
        setTracker();
    }

    private void setTracker(){
        // The tracker comes from App.getContext(), cast to App, and not from the context passed to
        // the constructor.
        mTracker = ((App)App.getContext()).getDefaultTracker();
    }

    /**
     * The response body is parsed as a profile, using the platform default charset.
     */
    public void onSuccess(int statusCode, byte[] responseBody) {
        String respString = new String(responseBody);
        processBasicProfile(new Gson().fromJson(respString, BasicProfileResponse.class));
    }

    public void processBasicProfile(BasicProfileResponse basicProfile){
        // An empty body makes Gson return null, and this call then throws NullPointerException
        // before any User field changes.
        setTrackerData(basicProfile);

        User.getInstance().setUserId(basicProfile.getUserId());
        User.getInstance().setUsername(basicProfile.getUsername());
        User.getInstance().setCaregiver(basicProfile.isCaregiver());
        User.getInstance().setDisplayName(basicProfile.getDisplayName());
        User.getInstance().setGenderShortName(basicProfile.getGenderShortName());
        User.getInstance().setMember(basicProfile.isMember());
        User.getInstance().setStarsRating(basicProfile.getStarsRating());
        User.getInstance().setBeneficiaryId(basicProfile.getBeneficiaryId());
        User.getInstance().setBeneficiaryProtectedId(basicProfile.getBeneficiaryProtectedId());
        User.getInstance().setTotalRewardsPoints(basicProfile.getTotalRewardsPoints());
        User.getInstance().setMedicareBI(basicProfile.getMedicareBeneficiaryIdentifier());


        // The SDK is started only when both Helper flags read true; otherwise the login broadcast
        // is still sent.
        if (Helper.getIsMember(context) && Helper.getSosEnabled(context))
            MelmeLorManager.sharedInstance().initSDK(context);

        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.userLogin");
        // Result 4 is sent only after every User field above is set; processFailure sends 8 on the
        // same action.
        intent.putExtra("result", 4);
        context.sendBroadcast(intent);
    }

    private void setTrackerData(BasicProfileResponse basicProfile) {
        // Maps age to one band, for example 62 fails the first two tests and matches "60-64". The
        // branches cover every int, so the property is always set.
        int age = basicProfile.getAge();
        if (age <= 54) mTracker.setUserProperty("BeneficiaryAge", "<=54");
        else if (age >= 55 && age <= 59) mTracker.setUserProperty("BeneficiaryAge", "55-59");
        else if (age >= 60 && age <= 64) mTracker.setUserProperty("BeneficiaryAge", "60-64");
        else if (age >= 65 && age <= 69) mTracker.setUserProperty("BeneficiaryAge", "65-69");
        else if (age >= 70 && age <= 74) mTracker.setUserProperty("BeneficiaryAge", "70-74");
        else if (age >= 75 && age <= 79) mTracker.setUserProperty("BeneficiaryAge", "75-79");
        else if (age >= 80) mTracker.setUserProperty("BeneficiaryAge", ">=80");

        mTracker.setUserProperty("UserGender", basicProfile.getGenderShortName());
        // UserType depends only on isMember; isCaregiver is not consulted.
        mTracker.setUserProperty("UserType", (basicProfile.isMember()) ? "Beneficiary" : "Caregiver");
        mTracker.setUserProperty("UserCity", basicProfile.getCity());

        // These two properties are set only for members; for other users no call touches them.
        if (basicProfile.isMember()) {
            mTracker.setUserProperty("BeneficiaryHealthPlan", basicProfile.getHealthPlan());
            mTracker.setUserProperty("BeneficiaryPCP", basicProfile.getPcp());
        }

    }

    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        processFailure();
    }

    public void processFailure(){
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.userLogin");
        intent.putExtra("result", 8);
        intent.putExtra("result_error_description", context.getString(R.string.error_network));
        context.sendBroadcast(intent);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport error is reported just like an error status, with the same network error
        // text.
        processFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Only a 2xx status goes through onSuccess; an error status is a failure.
        if (response.isSuccessful()) onSuccess(response.code(), response.body().bytes());
        else onFailure(response.code(), response.body().bytes(), null);
    }
}
