/*
 * Declares Retrofit endpoints for the signed-in user's profile, security questions, password
 * recovery and settings, and for a beneficiary's health and profile records. Every beneficiary
 * endpoint takes the protected id as a path segment and returns a raw JsonElement, so each caller
 * does its own parsing. The profile, security and settings calls decode into typed models.
 */
package com.garnenix.membersapp.interfaces;

import com.google.gson.JsonElement;
import com.garnenix.membersapp.common.responses.BasicProfileResponse;
import com.garnenix.membersapp.common.responses.ForgotDataResponse;
import com.garnenix.membersapp.common.responses.SecurityQuestion;
import com.garnenix.membersapp.model.UserSettingsModels.UserSettings;
import com.garnenix.membersapp.model.ValidationResponseModel;
import com.garnenix.membersapp.model.requests.InviteCaregiverParams;
import com.garnenix.membersapp.model.requests.SecurityAnswerParams;
import com.garnenix.membersapp.model.security.SecurityQuestionResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserSettingsInterface {
    @GET("api/userprofile/basicProfile")
    Call<BasicProfileResponse> getBasicProfileResponseCall();

    @GET("api/profile/beneficiary/{beneficiaryProtectedId}/pcp")
    Call<JsonElement> getPCPCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    @GET("api/health/beneficiary/{beneficiaryProtectedId}/medications")
    Call<JsonElement> getPcpMedicationsCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    @GET("api/profile/beneficiary/{beneficiaryProtectedId}/personalInfo")
    Call<JsonElement> getPersonalInfoCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    @GET("api/health/beneficiary/{beneficiaryProtectedId}/preventiveCareMeasures")
    Call<JsonElement> getPreventiveCareMeasuresCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    /**
     * InviteCaregiverParams is also the body of getForgotPasswordCall, so the same object type is
     * serialized for both endpoints.
     */
    @POST("api/profile/inviteCaregiver")
    Call<JsonElement> getInviteCaregiverCall(@Body InviteCaregiverParams inviteCaregiverParams);

    /**
     * Same cardinfo path as getCardInfoCall.
     */
    @GET("api/profile/beneficiary/{beneficiaryProtectedId}/cardinfo")
    Call<JsonElement> getCaregiverPersonalInformationCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    /**
     * Posts the user's answer to a security question and decodes the result into a
     * SecurityQuestionResponse.
     */
    @POST("api/UserProfile/answer/validation")
    Call<SecurityQuestionResponse> getSecurityQuestionResponseCall(@Body SecurityAnswerParams securityAnswerParams);

    /**
     * Unlike the other paths, this one has no api/ prefix, so it resolves to a different location
     * under the base URL.
     */
    @POST("forgotUsernameOrPassword/createForgotPassword")
    Call<ForgotDataResponse> getForgotPasswordCall(@Body InviteCaregiverParams inviteCaregiverParams);

    @GET("api/UserProfile/findSecurityQuestion")
    Call<SecurityQuestion> getSecurityQuestionCall();

    /**
     * encTypeIdParsed is a String placed as the final segment, so the caller must supply the
     * encounter type already turned into text.
     */
    @GET("api/health/beneficiary/{beneficiaryProtectedId}/encounters/{encTypeIdParsed}")
    Call<JsonElement> getEncountersCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId,
                                        @Path("encTypeIdParsed") String encTypeIdParsed);

    /** The member's hospital stays, under "hospitalizations" (HospitalizationsListFragment). */
    @GET("api/health/beneficiary/{beneficiaryProtectedId}/hospitalizations")
    Call<JsonElement> getHospitalizationsCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    @GET("api/profile/beneficiary/{beneficiaryProtectedId}/clinicalInfo")
    Call<JsonElement> getClinicalInfoCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    @GET("api/profile/beneficiary/{beneficiaryProtectedId}/cardinfo")
    Call<JsonElement> getCardInfoCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    /**
     * Same path as BeneficiaryInterface.getBenefitPlan, but the reply comes back as raw JSON
     * instead of a ProductBenefitResponseModel.
     */
    @GET("api/profile/beneficiary/{beneficiaryProtectedId}/planBenefit")
    Call<JsonElement> getBenefitPlanCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    /**
     * GET and POST share one path. setUserSettings sends a whole list of UserSettings, which is
     * the same element type this GET returns.
     */
    @GET("api/UserProfile/settings")
    Call<java.util.ArrayList<UserSettings>> getUserSettings();

    @POST("api/UserProfile/settings")
    Call<ValidationResponseModel> setUserSettings(@Body java.util.ArrayList<UserSettings> userSettings);

    @GET("api/profile/beneficiary/{beneficiaryProtectedId}/listCaregivers")
    Call<JsonElement> getMyCaregiversCall(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);
}
