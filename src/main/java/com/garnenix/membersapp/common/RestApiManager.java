/*
 * Builds the app's HTTP calls to its member API and routes each result to a handler object, either
 * one the caller passes in or one created per callback. Before login, methods read the client
 * token from Helper and fetch one through refreshClientAuthorizationToken only when it is null.
 * After login, they read the user token from Helper and swap it for the result of
 * refreshUserAuthToken when Helper reports it expired. The token then feeds
 * generateOkHttpBasicRequestHeaders, any JSON body is a HashMap turned into text by Gson, and
 * HttpUtils sends the request to an EnvironmentUtils URL whose PARAM_ markers are replaced by
 * caller values. A separate group hands the work to RestAPIClient and maps its success and failure
 * callbacks onto a fresh handler each time.
 */
package com.garnenix.membersapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.ixderen.pinlocklib.PinLockActivity;
import com.garnenix.membersapp.common.handlers.ActionAddAffiliateHandler;
import com.garnenix.membersapp.common.handlers.ActionChangePasswordHandler;
import com.garnenix.membersapp.common.handlers.ActionChangeSecurityQuestionHandler;
import com.garnenix.membersapp.common.handlers.ActionCheckSecurityAnswerHandler;
import com.garnenix.membersapp.common.handlers.ActionClientAuthorizationHandler;
import com.garnenix.membersapp.common.handlers.ActionConvertIntoBeneficiaryHandler;
import com.garnenix.membersapp.common.handlers.ActionConvertIntoCaregiverHandler;
import com.garnenix.membersapp.common.handlers.ActionCreateEventHandler;
import com.garnenix.membersapp.common.handlers.ActionDeleteEventHandler;
import com.garnenix.membersapp.common.handlers.ActionEditEventHandler;
import com.garnenix.membersapp.common.handlers.ActionForgotPasswordHandler;
import com.garnenix.membersapp.common.handlers.ActionForgotUsernameHandler;
import com.garnenix.membersapp.common.handlers.ActionGetActivitiesListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetBenefitsPlanHandler;
import com.garnenix.membersapp.common.handlers.ActionGetCardInformationHandler;
import com.garnenix.membersapp.common.handlers.ActionGetCaregiverPersonalInformationHandler;
import com.garnenix.membersapp.common.handlers.ActionGetClinicalInformationHandler;
import com.garnenix.membersapp.common.handlers.ActionGetCompletedActivitiesHandler;
import com.garnenix.membersapp.common.handlers.ActionGetDedTrackingHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEOBDocumentHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEOBListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEncounterHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEncountersHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEventsListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetLabResultDetailHandler;
import com.garnenix.membersapp.common.handlers.ActionGetLabResultListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMemberEncountersHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMessagesListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMyCaregiversHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMyExpensesSummaryHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMyMembersHandler;
import com.garnenix.membersapp.common.handlers.ActionGetNotificationsBeneficiaryHandler;
import com.garnenix.membersapp.common.handlers.ActionGetOTCBalanceHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPCPHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPcpMedicationsHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPersonalInformationHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPharmacyDedTrackHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPreAuthHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPreventiveCareHandler;
import com.garnenix.membersapp.common.handlers.ActionGetProviderDetailHandler;
import com.garnenix.membersapp.common.handlers.ActionGetRedeemedRewardsHandler;
import com.garnenix.membersapp.common.handlers.ActionGetReferralsHandler;
import com.garnenix.membersapp.common.handlers.ActionGetReimbursementHandler;
import com.garnenix.membersapp.common.handlers.ActionGetRewardsListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetSecurityQuestionsHandler;
import com.garnenix.membersapp.common.handlers.ActionGetStarsInformationHandler;
import com.garnenix.membersapp.common.handlers.ActionGetUnreadMessagesHandler;
import com.garnenix.membersapp.common.handlers.ActionGetUserProfileSecurityQuestionsHandler;
import com.garnenix.membersapp.common.handlers.ActionGetUserSecurityQuestionHandler;
import com.garnenix.membersapp.common.handlers.ActionGetVisionCoverageHandler;
import com.garnenix.membersapp.common.handlers.ActionInviteCaregiverHandler;
import com.garnenix.membersapp.common.handlers.ActionMarkMessageAsViewedHandler;
import com.garnenix.membersapp.common.handlers.ActionOTCBalanceHandler;
import com.garnenix.membersapp.common.handlers.ActionOTCProviderHandler;
import com.garnenix.membersapp.common.handlers.ActionRateEncounterHandler;
import com.garnenix.membersapp.common.handlers.ActionRefreshClientTokenHandler;
import com.garnenix.membersapp.common.handlers.ActionRefreshUserTokenHandler;
import com.garnenix.membersapp.common.handlers.ActionRegisterCaregiverHandler;
import com.garnenix.membersapp.common.handlers.ActionRegisterDeviceFirebaseHandler;
import com.garnenix.membersapp.common.handlers.ActionRegistrateBeneficiaryHandler;
import com.garnenix.membersapp.common.handlers.ActionRemoveAffiliateHandler;
import com.garnenix.membersapp.common.handlers.ActionRemoveCaregiverHandler;
import com.garnenix.membersapp.common.handlers.ActionRemoveMessageHandler;
import com.garnenix.membersapp.common.handlers.ActionSubmitCompletedActivity;
import com.garnenix.membersapp.common.handlers.ActionSubmitOTCOrderResponse;
import com.garnenix.membersapp.common.handlers.ActionValidateAccountInfoHandler;
import com.garnenix.membersapp.common.handlers.ActionValidateBeneficiaryInfo;
import com.garnenix.membersapp.common.handlers.ActionValidateCaregiverInfoHandler;
import com.garnenix.membersapp.common.handlers.ActionValidateMemberIdHandler;
import com.garnenix.membersapp.common.handlers.ActionValidateUsernameAvailability;
import com.garnenix.membersapp.common.responses.ForgotDataResponse;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;
import com.garnenix.membersapp.profile.RegisterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Every member is static, so the class is used without instances and its three token fields are
 * shared by all callers in the process. Requests take their bearer token from Helper, not from
 * these fields; among the methods here, only refreshUserAuthToken and persistRefreshToken read a
 * field directly, and both read refreshToken.
 */
public class RestApiManager {

    /**
     * Holds whatever setUserTokenExpirationTime stored, or 0 until then. No method here compares
     * it with the clock; request methods ask Helper.isUserTokenExpired whether to refresh.
     */
    private static long tokenExpTime;
    /**
     * Holds whatever setUserToken stored, or null until then. The request methods below take their
     * bearer value from Helper.getUserToken rather than from this field.
     */
    private static String userToken;
    /**
     * The refresh token that refreshUserAuthToken posts and persistRefreshToken saves. Both read
     * it exactly as set, so setRefreshToken has to run earlier in the process for either to have a
     * value to work with.
     */
    private static String refreshToken;

    public static String getUserToken() {
        return userToken;
    }

    public static void setUserToken(String userToken) {
        RestApiManager.userToken = userToken;
    }

    public static long getUserTokenExpirationTime() {
        return tokenExpTime;
    }

    public static void setUserTokenExpirationTime(long tokenExpTime) {
        RestApiManager.tokenExpTime = tokenExpTime;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Only updates memory. To keep the value beyond the process, call persistRefreshToken after
     * this, and only once a PIN exists, since that method stores nothing otherwise.
     */
    public static void setRefreshToken(String refreshToken) {
        RestApiManager.refreshToken = refreshToken;
    }

    /**
     * Writes the current refresh token under the key user-refresh-token through
     * PinLockActivity.storeSecureValue, but only when PinLockActivity.isPinSet reports a PIN for
     * this context; without one the token lives only in the static field. Any exception from
     * either call is printed and then swallowed, so the caller gets no sign that the value was not
     * stored and carries on as if it had been.
     */
    public static void persistRefreshToken(Context context) {
        try {
            if(PinLockActivity.isPinSet(context)){
                PinLockActivity.storeSecureValue("user-refresh-token", refreshToken, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a builder that carries only headers: the bearer token, a JSON content type, Origin
     * and Referer from the environment, a language tag and the api-version from the env config. No
     * URL or HTTP method is set here; the HttpUtils call that receives the builder supplies both.
     * The token is not checked, so a null one is sent as the text Bearer null, because Java string
     * concatenation turns null into that word.
     */
    private static Request.Builder generateOkHttpBasicRequestHeaders(String token, Context context) {
        Request.Builder requestBuilder = new Request.Builder();
        // The language tag always ends in -US, whatever the device's region: a Spanish locale
        // gives es-US and an English one gives en-US, because only the language code is taken from
        // the locale.
        requestBuilder
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Origin", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Referer", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Accept-Language", Helper.getCurrentLocale(context).getLanguage() + "-US")
                .addHeader("api-version", EnvironmentUtils.getEnvConfig().getAPI_VERSION());

        return requestBuilder;
    }

    //Oauth request
    public static void getClientAuthorization(Context context, ActionClientAuthorizationHandler actionClientAuthorizationHandler) {

        // Requests a client-credentials token, with the scope from the env config and the resource
        // from the environment. The outcome goes to the handler the caller supplied rather than
        // being returned, and nothing in this method writes to Helper or to the static fields.
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();

        formEncodingBuilder.add("scope", EnvironmentUtils.getEnvConfig().getAPI_SCOPE());
        formEncodingBuilder.add("grant_type", "client_credentials");
        formEncodingBuilder.add("resource", EnvironmentUtils.Environment.getApiResource());

        FormBody requestBody = formEncodingBuilder.build();

        // Unlike generateOkHttpBasicRequestHeaders, the token request authenticates with HTTP
        // Basic using Constants.encodeClientData, posts form-encoded fields and sends no
        // api-version header. The same header block is repeated in both refresh methods below.
        Request.Builder requestBuilder = new Request.Builder()
                .post(requestBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", "Basic " + Constants.encodeClientData())
                .addHeader("Origin", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Referer", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Accept-Language", Helper.getCurrentLocale(context).getLanguage() + "-US");

        HttpUtils.postOAuth(context, EnvironmentUtils.getEnvConfig().getAPI_OAUTH_TOKEN(), requestBuilder, actionClientAuthorizationHandler);

    }

    /**
     * Obtains a client token and returns it for the pre-login methods that found
     * Helper.getClientToken null. Its scope is a fixed string rather than the env-config scope
     * used by getClientAuthorization, and it also sends reload_claims as true.
     */
    public static String refreshClientAuthorizationToken(Context context) {

        FormBody.Builder formEncodingBuilder = new FormBody.Builder();

        formEncodingBuilder.add("scope", "innovamd_memebersapp_api otc_authcode");
        formEncodingBuilder.add("grant_type", "client_credentials");
        formEncodingBuilder.add("resource", EnvironmentUtils.Environment.getApiResource());
        formEncodingBuilder.add("reload_claims", "true");

        FormBody requestBody = formEncodingBuilder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .post(requestBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", "Basic " + Constants.encodeClientData())
                .addHeader("Origin", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Referer", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Accept-Language", Helper.getCurrentLocale(context).getLanguage() + "-US");

        // The response is handled by a new ActionRefreshClientTokenHandler, not read here. The
        // value returned on the next line is whatever Helper.getClientToken holds once
        // postSyncOauth returns, so it is only new if that handler stored a token before the call
        // came back.
        HttpUtils.postSyncOauth(context, EnvironmentUtils.getEnvConfig().getAPI_OAUTH_TOKEN(), requestBuilder, new ActionRefreshClientTokenHandler(context));

        return Helper.getClientToken(context);
    }

    /**
     * Trades the static refresh token for a new user token with grant_type refresh_token. The
     * request also carries the username saved in default SharedPreferences (an empty string if
     * none was saved), Constants.APP_SCOPE and reload_claims true. ActionRefreshUserTokenHandler
     * receives the response, and the string returned is read from Helper.getUserToken after
     * postSyncOauth returns. Every caller uses that string at once as its bearer value.
     */
    public static String refreshUserAuthToken (Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        FormBody.Builder formEncodingBuilder = new FormBody.Builder();

        // getRefreshToken reads the static field, not Helper or the secure store, so a token saved
        // earlier by persistRefreshToken is only used after something has passed it back in
        // through setRefreshToken.
        formEncodingBuilder.add("refresh_token", getRefreshToken());
        formEncodingBuilder.add("username", sharedPreferences.getString("username", ""));
        formEncodingBuilder.add("scope", Constants.APP_SCOPE);
        formEncodingBuilder.add("grant_type", "refresh_token");
        formEncodingBuilder.add("reload_claims", "true");
        formEncodingBuilder.add("resource", EnvironmentUtils.Environment.getApiResource());

        FormBody requestBody = formEncodingBuilder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .post(requestBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", "Basic " + Constants.encodeClientData())
                .addHeader("Origin", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Referer", EnvironmentUtils.Environment.getApiOrigin())
                .addHeader("Accept-Language", Helper.getCurrentLocale(context).getLanguage() + "-US");

        HttpUtils.postSyncOauth(context, EnvironmentUtils.getEnvConfig().getAPI_OAUTH_TOKEN(), requestBuilder, new ActionRefreshUserTokenHandler(context));

        return Helper.getUserToken(context);
    }

    //api requests
    public static void forgotPassword (final Context context, String username) {

        // Uses RestAPIClient rather than HttpUtils, so no token is looked up in this method. Each
        // callback builds a new ActionForgotPasswordHandler. A success goes to processResponse; a
        // failure without a body is reported as status 500 with null data; a failure with a parsed
        // ForgotDataResponse is reported as status 200 with that data. The handler can tell the
        // two failure kinds apart only by that code.
        RestAPIClient client = new RestAPIClient(new RestApiClientInt<ForgotDataResponse>() {
            @Override
            public void response(ForgotDataResponse response) {
                new ActionForgotPasswordHandler(context).processResponse(response);
            }

            @Override
            public void failure() {
                new ActionForgotPasswordHandler(context).processFailResponse(500, null);
            }

            @Override
            public void failure(ForgotDataResponse data) {
                new ActionForgotPasswordHandler(context).processFailResponse(200, data);
            }
        }, context);

        client.forgotPassword(username);
    }

    /**
     * Pre-login call that needs only the client token. Only a null token triggers a fetch through
     * refreshClientAuthorizationToken, and the fetched value is used for this request.
     */
    public static void forgotUsername (Context context, String email, ActionForgotUsernameHandler actionForgotUsernameHandler) {

        String token = Helper.getClientToken(context);

        if(token == null) {
            //The token wasn't found, obtain first
            token = refreshClientAuthorizationToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("Email", email);
        // Gson writes the map with its default settings, so an entry whose value is null is left
        // out. A null email therefore produces the body {} rather than a body with an Email key
        // set to null.
        String messagePayload = new GsonBuilder().create().toJson(mapPojo, Map.class);
        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_RECOVER_USERNAME(), messagePayload, requestBuilder, actionForgotUsernameHandler);
    }

    /**
     * Uses the user token. When Helper says it has expired, refreshUserAuthToken runs before the
     * headers are built, so the request carries the replacement. No id goes into the URL, so the
     * bearer token is the only user identifier this request sends.
     */
    public static void getSecurityQuestionByUser (Context context, ActionGetUserSecurityQuestionHandler actionGetUserSecurityQuestionHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);
        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_FIND_SECURITY_QUESTION(), requestBuilder, actionGetUserSecurityQuestionHandler);
    }


    /**
     * Fetches the list of security questions with the client token, so it works without any user
     * token. Compare getUserProfileSecurityQuestions, which calls a separate configured URL with
     * the user token.
     */
    public static void getSecurityQuestions (Context context, ActionGetSecurityQuestionsHandler actionGetSecurityQuestionsHandler) {

        String token = Helper.getClientToken(context);

        if (token == null ) {
            token = refreshClientAuthorizationToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_SECURITY_QUESTIONS(), requestBuilder, actionGetSecurityQuestionsHandler);
    }

    /**
     * Every PARAM_MEMBERID marker in the configured URL is replaced by memberId. For example, a
     * template holding that marker and memberId 1234 yields the same URL with 1234 in its place.
     * The id is inserted as given, with no encoding here, and a null memberId makes String.replace
     * throw NullPointerException before any request is made.
     */
    public static void validateMemberId(Context context, String memberId, ActionValidateMemberIdHandler actionValidateMemberIdHandler) {

        String token = Helper.getClientToken(context);

        if (token == null) {
            token = RestApiManager.refreshClientAuthorizationToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_MEMBER_ID_VALIDATION().replace("PARAM_MEMBERID", memberId), requestBuilder, actionValidateMemberIdHandler);
    }

    /**
     * The member id is not a parameter: it is read from the RegisterManager singleton, so
     * getAffiliateCardNumber must already hold the card number when this runs, or the body goes
     * out without it.
     */
    public static void validateBeneficiaryInfo (Context context, String birthDate, String phoneNumber, String colonyZipcode, ActionValidateBeneficiaryInfo actionValidateBeneficiaryInfo) {

        String token = Helper.getClientToken(context);

        if(token == null) {
            //The token wasn't found, obtain first
            token = refreshClientAuthorizationToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        //Prepare object to be json
        mapPojo.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
        mapPojo.put("BirthDate", birthDate);
        mapPojo.put("ZipCode", colonyZipcode);
        mapPojo.put("PhoneNumber", phoneNumber);
        // Sent as the JSON string "false", not as a boolean, because the map holds only String
        // values. This is the one field that validateBeneficiaryInfo adds on top of the body that
        // convertIntoBeneficiary sends.
        mapPojo.put("ValidateIfAlreadyRegisterd", "false");

        //Transform to json
        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_BENEFICIARY_INFO_VALIDATION(), messagePayload, requestBuilder, actionValidateBeneficiaryInfo);
    }

    /**
     * Checks a prospective caregiver against the member taken from RegisterManager. The four
     * caregiver fields carry the Caregiver prefix in the JSON, whereas the beneficiary check sends
     * bare BirthDate, ZipCode and PhoneNumber keys.
     */
    public static void validateCaregiverInfo(Context context, String firstName, String lastName, String zipCode, String phoneNumber,
                                             ActionValidateCaregiverInfoHandler actionValidateCaregiverInfoHandler) {
        String token = Helper.getClientToken(context);

        if(token == null) {
            //The token wasn't found, obtain first
            token = refreshClientAuthorizationToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        //Prepare object to be json
        mapPojo.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
        mapPojo.put("CaregiverFirstName", firstName);
        mapPojo.put("CaregiverLastName", lastName);
        mapPojo.put("CaregiverZipCode", zipCode);
        mapPojo.put("CaregiverPhoneNumber", phoneNumber);

        //Transform to json
        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CAREGIVER_INFO_VALIDATION(), messagePayload, requestBuilder, actionValidateCaregiverInfoHandler);
    }

    /**
     * As with validateMemberId, the username replaces PARAM_USERNAME in the URL with no encoding
     * done here, and a null username makes String.replace throw before the request is built.
     */
    public static void validateUsernameAvailability (Context context, String username, ActionValidateUsernameAvailability actionValidateUsernameAvailability) {

        String token = Helper.getClientToken(context);

        if(token == null) {
            //The token wasn't found, obtain first
            token = refreshClientAuthorizationToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_USERNAME_VALIDATION().replace("PARAM_USERNAME", username), requestBuilder, actionValidateUsernameAvailability);
    }

    /**
     * Builds a nested body: account fields at the top level plus exactly one of CaregiverInfo or
     * BeneficiaryInfo. The branch depends only on whether caregiverFirstName is null, so an empty
     * string still selects the caregiver branch. The map is typed Map<String, Object> so that the
     * nested maps can sit beside the strings, and Gson writes each nested map as a JSON object.
     */
    public static void validateAccountInfo (Context context, String username, String email, String password, String confirmPassword, String birthDate,
                                            String phoneNumber, String colonyZipcode, String caregiverFirstName, String caregiverLastName, ActionValidateAccountInfoHandler actionValidateAccountInfoHandler) {

        String token = Helper.getClientToken(context);

        if(token == null) {
            //The token wasn't found, obtain first
            token = refreshClientAuthorizationToken(context);
        }

        Map<String, Object> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        //Prepare object to be json
        mapPojo.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
        mapPojo.put("Username", username);
        mapPojo.put("Email", email);
        mapPojo.put("Password", password);
        mapPojo.put("PasswordConfirmation", confirmPassword);

        // Caregiver branch: colonyZipcode and phoneNumber are reused as the caregiver's zip and
        // phone, and birthDate is not sent at all. MemberId appears twice, once at the top level
        // and once inside CaregiverInfo, and both come from the same RegisterManager call.
        if (caregiverFirstName != null) {

            Map<String, String> caregiver = new HashMap<>();

            caregiver.put("MemberId",RegisterManager.getInstance().getAffiliateCardNumber());
            caregiver.put("CaregiverFirstName", caregiverFirstName);
            caregiver.put("CaregiverLastName", caregiverLastName);
            caregiver.put("CaregiverZipCode", colonyZipcode);
            caregiver.put("CaregiverPhoneNumber", phoneNumber);

            mapPojo.put("CaregiverInfo", caregiver);
        } else {

            // Beneficiary branch, taken only when caregiverFirstName is null. Any
            // caregiverLastName passed in is ignored here, and the nested object repeats the
            // member id alongside birth date, zip code and phone.
            Map<String, String> beneficiary = new HashMap<>();

            beneficiary.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
            beneficiary.put("BirthDate", birthDate);
            beneficiary.put("ZipCode", colonyZipcode);
            beneficiary.put("PhoneNumber", phoneNumber);

            mapPojo.put("BeneficiaryInfo", beneficiary);
        }

        //Transform to json
        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_ACCOUNT_INFO_VALIDATION(), messagePayload, requestBuilder, actionValidateAccountInfoHandler);

    }

    /**
     * Creates a beneficiary account in one POST that carries the identity checks, the credentials,
     * and three security question ids with their answers. The ids arrive as strings and are sent
     * as JSON strings, for example "7" rather than 7, unlike changeSecurityQuestion, which sends
     * numeric ids.
     */
    public static void registrateBeneficiaryAccount (Context context, String birthDate, String phoneNumber, String colonyZipcode,
                                                     String username, String email, String password,
                                                     String confirmPassword, String question1, String question2, String question3, String answer1, String answer2, String answer3,
                                                     ActionRegistrateBeneficiaryHandler actionRegistrateBeneficiaryHandler) {

        String token = Helper.getClientToken(context);

        if(token == null) {
            //The token wasn't found, obtain first
            token = refreshClientAuthorizationToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        //Prepare object to be json
        mapPojo.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
        mapPojo.put("BirthDate", birthDate);
        mapPojo.put("ZipCode", colonyZipcode);
        mapPojo.put("PhoneNumber", phoneNumber);

        mapPojo.put("Username", username);
        mapPojo.put("Email", email);
        mapPojo.put("Password", password);
        mapPojo.put("PasswordConfirmation", confirmPassword);

        // Key names here are SecurityQuestionId1..3 and SecurityQuestionAnswer1..3, shared with
        // registrateCaregiverAccount. changeSecurityQuestion uses a different pattern, so copying
        // keys between the two methods changes what the server receives.
        mapPojo.put("SecurityQuestionId1", question1);
        mapPojo.put("SecurityQuestionId2", question2);
        mapPojo.put("SecurityQuestionId3", question3);

        mapPojo.put("SecurityQuestionAnswer1", answer1);
        mapPojo.put("SecurityQuestionAnswer2", answer2);
        mapPojo.put("SecurityQuestionAnswer3", answer3);

        //Transform to json
        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CREATE_BENEFICIARY_ACCOUNT(), messagePayload, requestBuilder, actionRegistrateBeneficiaryHandler);
    }

    /**
     * Caregiver counterpart of registrateBeneficiaryAccount. It uses the same credential and
     * security-question keys, but its identity fields carry the Caregiver prefix and BirthDate
     * sits beside them at the top level. The member id again comes from RegisterManager rather
     * than from a parameter.
     */
    public static void registrateCaregiverAccount (Context context, String firstName, String lastName, String zipCode, String birthDate, String phoneNumber,
                                                   String username, String email, String password, String confirmPassword, String question1, String question2, String question3,
                                                   String answer1, String answer2, String answer3, ActionRegisterCaregiverHandler actionRegisterCaregiverHandler) {

        String token = Helper.getClientToken(context);

        if(token == null) {
            //The token wasn't found, obtain first
            token = refreshClientAuthorizationToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        //Preparing request
        mapPojo.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
        mapPojo.put("CaregiverFirstName", firstName);
        mapPojo.put("CaregiverLastName", lastName);
        mapPojo.put("CaregiverZipCode", zipCode);
        mapPojo.put("CaregiverPhoneNumber", phoneNumber);

        mapPojo.put("Username", username);
        mapPojo.put("BirthDate", birthDate);
        mapPojo.put("Email", email);
        mapPojo.put("Password", password);
        mapPojo.put("PasswordConfirmation", confirmPassword);

        mapPojo.put("SecurityQuestionId1", question1);
        mapPojo.put("SecurityQuestionId2", question2);
        mapPojo.put("SecurityQuestionId3", question3);

        mapPojo.put("SecurityQuestionAnswer1", answer1);
        mapPojo.put("SecurityQuestionAnswer2", answer2);
        mapPojo.put("SecurityQuestionAnswer3", answer3);

        //Transform to a json format
        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CREATE_CAREGIVER_ACCOUNT(), messagePayload, requestBuilder, actionRegisterCaregiverHandler);
    }

    /**
     * Posts one answer for one question with the user token. QuestionId goes in as an int through
     * Map<String, Object>, so Gson writes it as a number: questionId 3 and answer x give the
     * fields QuestionId 3 and Answer "x". Key order follows the HashMap, not the order of the put
     * calls.
     */
    public static void checkSecurityAnswer (Context context, String answer, int questionId, ActionCheckSecurityAnswerHandler actionCheckSecurityAnswerHandler){

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        Map<String, Object> mapPojo = new HashMap<>();

        mapPojo.put("QuestionId", questionId);
        mapPojo.put("Answer", answer);

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_ANSWER_VALIDATION(), messagePayload, requestBuilder, actionCheckSecurityAnswerHandler);
    }

    /**
     * Sends the username, the current password and the new one twice. Nothing here compares
     * newPassword with confirmPassword; both go out exactly as given, and Gson omits any of the
     * four that is null.
     */
    public static void changeUserPassword(Context context, String username, String currentPassword, String newPassword, String confirmPassword,
                                          ActionChangePasswordHandler actionChangePasswordHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        Map<String, String> mapPojo = new HashMap<>();

        mapPojo.put("Username", username);
        mapPojo.put("CurrentPassword", currentPassword);
        mapPojo.put("NewPassword", newPassword);
        mapPojo.put("PasswordConfirmation", confirmPassword);

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CHANGE_PASSWORD(), messagePayload, requestBuilder, actionChangePasswordHandler);

    }

    /**
     * User-token counterpart of getSecurityQuestions. It calls its own configured URL and passes
     * no id, so which user's questions come back is decided by the bearer token alone.
     */
    public static void getUserProfileSecurityQuestions (Context context, ActionGetUserProfileSecurityQuestionsHandler actionGetUserProfileSecurityQuestionsHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_GET_USER_PROFILE_SECURITY_QUESTIONS(), requestBuilder, actionGetUserProfileSecurityQuestionsHandler);
    }

    /**
     * Sends three question ids as JSON numbers and three answers as strings; ids 1, 4 and 9 give
     * SecurityQuestion1Id 1, SecurityQuestion2Id 4 and SecurityQuestion3Id 9. These key names
     * differ from the registration bodies, so keep each method's own names when editing either.
     */
    public static void changeSecurityQuestion(Context context, int question1Id, int question2Id, int question3Id,
                                              String answer1, String answer2, String answer3, ActionChangeSecurityQuestionHandler actionChangeSecurityQuestionHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        Map<String, Object> mapPojo = new HashMap<>();

        mapPojo.put("SecurityQuestion1Id", question1Id);
        mapPojo.put("SecurityQuestion2Id", question2Id);
        mapPojo.put("SecurityQuestion3Id", question3Id);
        mapPojo.put("SecurityAnswer1", answer1);
        mapPojo.put("SecurityAnswer2", answer2);
        mapPojo.put("SecurityAnswer3", answer3);

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CHANGE_SECURITY_QUESTION(), messagePayload, requestBuilder, actionChangeSecurityQuestionHandler);
    }

    /**
     * Token handling for this call sits inside RestAPIClient; this method only maps its callbacks.
     * A success goes to processResponse, and both kinds of failure, with or without a body, end in
     * sendBroadCastFail, so listeners see a single failure signal either way.
     */
    public static void getPersonalInformation(final Context context, String accessToken) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetPersonalInformationHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetPersonalInformationHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetPersonalInformationHandler(context).sendBroadCastFail();
            }
        }, context);

        client.getPersonalInfo();
    }

    /**
     * Same callback mapping as getPersonalInformation, with ActionGetClinicalInformationHandler. A
     * new handler is built inside each callback, so no handler state carries over from one call to
     * the next.
     */
    public static void getClinicalInformation (final Context context, String accessToken) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetClinicalInformationHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetClinicalInformationHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetClinicalInformationHandler(context).sendBroadCastFail();
            }
        }, context);

        client.getClinicalInfo();
    }

    /**
     * RestAPIClient path for card data: the data goes to processResponse on a fresh
     * ActionGetCardInformationHandler, and either failure callback sends the failure broadcast
     * instead.
     */
    public static void getCardInformation (final Context context, String accessToken) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetCardInformationHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetCardInformationHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetCardInformationHandler(context).sendBroadCastFail();
            }
        }, context);

        client.getCardInfo();
    }

    /**
     * RestAPIClient path for the benefit plan. The request is sent through getBenefitPlan, and the
     * three callbacks follow the same success and failure split as the other RestAPIClient methods
     * in this class.
     */
    public static void getBenefitsPlan (final Context context, String accessToken) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetBenefitsPlanHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetBenefitsPlanHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetBenefitsPlanHandler(context).sendBroadCastFail();
            }
        }, context);

        client.getBenefitPlan();
    }

    /**
     * User-token GET for one beneficiary, with PARAM_BEN_ID replaced by beneficiaryId. The same
     * marker is filled the same way in getPCP, getPreAuth, getEOB, getLabResultList,
     * removeAffiliate and rateEncounter, among others, so a change to how ids are inserted has to
     * be repeated in each.
     */
    public static void getStarsInformation (Context context, String beneficiaryId, ActionGetStarsInformationHandler actionGetStarsInformationHandler) {
        
        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_BENEFICIARY_STARS_INFO().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetStarsInformationHandler);
    }

    /**
     * beneficiaryId must be non-null, because String.replace rejects a null replacement and throws
     * before any request is built. The refresh check still runs first, so a refresh can take place
     * even when the replace then throws.
     */
    public static void getPCP(Context context, String beneficiaryId, ActionGetPCPHandler actionGetPCPHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_BENEFICIARY_PCP().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetPCPHandler);
    }

    /**
     * RestAPIClient path with the usual mapping: the data goes to
     * ActionGetMyCaregiversHandler.processResponse, and any failure goes to its sendBroadCastFail.
     */
    public static void getMyCaregivers(final Context context, String accessToken) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetMyCaregiversHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetMyCaregiversHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetMyCaregiversHandler(context).sendBroadCastFail();
            }
        }, context);

        client.getMyCaregivers();
    }

    /**
     * body is handed to the client as a ready-made string; nothing in this method builds or checks
     * it. The answer, or a refusal's body, goes to the handler's processRequest, not processResponse.
     */
    public static void inviteCaregivers(final Context context, String body) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionInviteCaregiverHandler(context).processRequest(data);
            }

            @Override
            public void failure() {
                new ActionInviteCaregiverHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionInviteCaregiverHandler(context).processRequest(data);
            }
        }, context);

        client.getInviteCaregiver(body);
    }

    /**
     * Sends a DELETE with contactId in place of PARAM_BEN_CONTACT_ID. That marker differs from
     * PARAM_BEN_ID, so the value expected here is a contact id, not a beneficiary id.
     */
    public static void removeCaregiver (Context context, String contactId, ActionRemoveCaregiverHandler actionRemoveCaregiverHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.delete(context, EnvironmentUtils.getEnvConfig().getAPI_BENEFICIARY_REMOVE_CAREGIVER().replace("PARAM_BEN_CONTACT_ID", contactId), requestBuilder, actionRemoveCaregiverHandler);
    }

    /**
     * Fetches the caregiver's own profile with the user token. No id goes into the URL, and the
     * handler passed in by the caller is the one HttpUtils delivers the result to.
     */
    public static void getCaregiverPersonalInformation(final Context context, ActionGetCaregiverPersonalInformationHandler actionGetCaregiverPersonalInformationHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_CAREGIVER_PERSONAL_INFO(), requestBuilder, actionGetCaregiverPersonalInformationHandler);

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetCaregiverPersonalInformationHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetCaregiverPersonalInformationHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetCaregiverPersonalInformationHandler(context).sendBroadCastFail();
            }
        }, context);
        // The client is not called: the HttpUtils request above already fetches the caregiver's data.
    }

    /**
     * Turns the current account into a caregiver with the user token. It sends the member id from
     * RegisterManager plus the caregiver's name, zip and phone under the same five keys as
     * validateCaregiverInfo, so the same input produces the same body in both calls.
     */
    public static void convertIntoCaregiver (Context context, String firstName, String lastName, String colonyZipcode, String phoneNumber, ActionConvertIntoCaregiverHandler actionConvertIntoCaregiverHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        //Preparing request
        mapPojo.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
        mapPojo.put("CaregiverFirstName", firstName);
        mapPojo.put("CaregiverLastName", lastName);
        mapPojo.put("CaregiverZipCode", colonyZipcode);
        mapPojo.put("CaregiverPhoneNumber", phoneNumber);

        //Transform to a json format
        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CONVERT_INTO_CAREGIVER(), messagePayload, requestBuilder, actionConvertIntoCaregiverHandler);
    }

    public static void convertIntoBeneficiary (Context context, String birthDate, String colonyZipcode, String phoneNumber, ActionConvertIntoBeneficiaryHandler actionConvertIntoBeneficiaryHandler) {

        String token = Helper.getClientToken(context);

        token = Helper.getUserToken(context);

        // The bearer is the user token, refreshed when it has expired, like the other logged-in
        // calls. The body matches validateBeneficiaryInfo minus its ValidateIfAlreadyRegisterd
        // flag.
        if(Helper.isUserTokenExpired(context)) {
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        //Preparing request
        mapPojo.put("MemberId", RegisterManager.getInstance().getAffiliateCardNumber());
        mapPojo.put("BirthDate", birthDate);
        mapPojo.put("ZipCode", colonyZipcode);
        mapPojo.put("PhoneNumber", phoneNumber);

        //Transform to a json format
        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CONVERT_INTO_BENEFICIARY(), messagePayload, requestBuilder, actionConvertIntoBeneficiaryHandler);
    }

    /**
     * User-token GET for the activities a beneficiary has completed, keyed by PARAM_BEN_ID.
     * getActivitiesList reads the full list without any id.
     */
    public static void getCompletedActivities (Context context, String beneficiaryId, ActionGetCompletedActivitiesHandler actionGetCompletedActivitiesHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_COMPLETED_ACTIVITIES().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetCompletedActivitiesHandler);

    }

    /**
     * RestAPIClient path: the result is sent to ActionGetPreventiveCareHandler.processResponse,
     * and a failure of either kind becomes sendBroadCastFail.
     */
    public static void getPreventiveCare(final Context context, String accessToken) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetPreventiveCareHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetPreventiveCareHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetPreventiveCareHandler(context).sendBroadCastFail();
            }
        }, context);

        client.getPreventiveCareMeasures();
    }

    /**
     * Keyed by the encounter's protected id, which replaces PARAM_ENCOUNTER_PROTECTED_ID; a
     * beneficiary id passed here would be inserted just the same, because the marker is not
     * checked.
     */
    public static void getEncounter (Context context, String encounterProtectedId, ActionGetEncounterHandler actionGetEncounterHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_ENCOUNTER().replace("PARAM_ENCOUNTER_PROTECTED_ID", encounterProtectedId), requestBuilder, actionGetEncounterHandler);
    }

    /**
     * encTypeId is final so the anonymous callbacks can read it. Every ActionGetEncountersHandler
     * is built with it, so each callback's handler is told which type was requested. The client
     * receives the same id as text: 2 becomes "2".
     */
    public static void getEncounters(final Context context, String beneficiaryId, final int encTypeId) {

        final String encTypeIdString = String.valueOf(encTypeId);

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetEncountersHandler(context, encTypeId).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetEncountersHandler(context, encTypeId).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetEncountersHandler(context, encTypeId).sendBroadCastFail();
            }
        }, context);

        client.getEncounters(encTypeIdString);
    }

    /**
     * Two markers are replaced in order, PARAM_BEN_ID by beneficiaryId and then PARAM_ENC_TYPE_ID
     * by the type as text. With beneficiary 55 and type 2, a template holding both ends up with 55
     * and 2 in their places. Because the second replace runs over the result of the first, a
     * beneficiaryId that itself contained PARAM_ENC_TYPE_ID would be rewritten too.
     */
    public static void getMembersEncounters (Context context, String beneficiaryId, int encTypeId, ActionGetMemberEncountersHandler actionGetMemberEncountersHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        String encTypeIdString = String.valueOf(encTypeId);

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);
        HttpUtils.get(context,
                EnvironmentUtils.getEnvConfig().getAPI_ENCOUNTERS().replace("PARAM_BEN_ID", beneficiaryId).replace("PARAM_ENC_TYPE_ID",encTypeIdString),
                requestBuilder, actionGetMemberEncountersHandler);
    }

    /**
     * RestAPIClient path with the standard mapping: the data goes to processResponse on a new
     * ActionGetPcpMedicationsHandler, and each failure callback sends the failure broadcast.
     */
    public static void getPcpMedications(final Context context, String accessToken) {

        RestAPIClient client = new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement data) {
                new ActionGetPcpMedicationsHandler(context).processResponse(data);
            }

            @Override
            public void failure() {
                new ActionGetPcpMedicationsHandler(context).sendBroadCastFail();
            }

            @Override
            public void failure(JsonElement data) {
                new ActionGetPcpMedicationsHandler(context).sendBroadCastFail();
            }
        }, context);

        client.getPcpMedications();
    }

    /**
     * Reads the activity list with no id in the URL; only the user token is sent, refreshed first
     * if Helper reports it expired.
     */
    public static void getActivitiesList (Context context, ActionGetActivitiesListHandler actionGetActivitiesListHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_ACTIVITIES_LIST(), requestBuilder, actionGetActivitiesListHandler);
    }

    /**
     * User-token GET of the rewards one beneficiary has redeemed, with beneficiaryId in place of
     * PARAM_BEN_ID; getRewardsList below needs no id.
     */
    public static void getRedeemedRewards (Context context, String beneficiaryId, ActionGetRedeemedRewardsHandler actionGetRedeemedRewardsHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_REDEEMED_REWARDS().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetRedeemedRewardsHandler);
    }

    /**
     * Reads the rewards list from a fixed configured URL. The only request-specific value is the
     * bearer token.
     */
    public static void getRewardsList (Context context, ActionGetRewardsListHandler actionGetRewardsListHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_REWARDS_LIST(), requestBuilder, actionGetRewardsListHandler);
    }

    /**
     * User-token GET with PARAM_BEN_ID filled; a null beneficiaryId throws from String.replace
     * before HttpUtils is reached.
     */
    public static void getPreAuth(Context context, String beneficiaryId, ActionGetPreAuthHandler actionGetPreAuthHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_PREAUTHS().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetPreAuthHandler);
    }

    /**
     * The URL comes from getAPI_MOOP rather than from a config key matching this method's name, so
     * that config entry is the one to change to move this call.
     */
    public static void getDedTracking(Context context, String beneficiaryId, ActionGetDedTrackingHandler actionGetDedTrackingHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_MOOP().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetDedTrackingHandler);

    }

    /**
     * Differs from getOTCBalance further down only in letter case. This one puts a beneficiary id
     * in place of PARAM_BEN_ID in the getAPI_OTC_BALANCE URL and reports to
     * ActionGetOTCBalanceHandler, so pick between the two by the id and handler you hold.
     */
    public static void getOtcBalance(Context context, String beneficiaryId, ActionGetOTCBalanceHandler actionGetOTCBalanceHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_OTC_BALANCE().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetOTCBalanceHandler);

    }

    /**
     * User-token GET keyed by PARAM_BEN_ID, using the pharmacy-specific URL rather than the
     * getAPI_MOOP one used by getDedTracking.
     */
    public static void getPharmacyDedTrack(Context context, String beneficiaryId, ActionGetPharmacyDedTrackHandler actionGetPharmacyDedTrackHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);
        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_PHARMACY_DED_TRACK().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetPharmacyDedTrackHandler);
    }

    /**
     * User-token GET keyed by PARAM_BEN_ID; the outcome goes to the caller's
     * ActionGetVisionCoverageHandler.
     */
    public static void getVisionCoverage(Context context, String beneficiaryId, ActionGetVisionCoverageHandler actionGetVisionCoverageHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_VISION_COVERAGE().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetVisionCoverageHandler);
    }

    /**
     * Reads the list of documents for one beneficiary; the ids it returns are what getEOBDocument
     * below expects as eobDocId.
     */
    public static void getEOB(Context context, String beneficiaryId, ActionGetEOBListHandler actionGetEOBListHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_EOB().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetEOBListHandler);
    }

    /**
     * Fills PARAM_BEN_ID and then PARAM_EOB_DOC_ID. Both values must be non-null, and each replace
     * covers every occurrence of its marker in the configured URL.
     */
    public static void getEOBDocument(Context context, String beneficiaryId, String eobDocId, ActionGetEOBDocumentHandler actionGetEOBDocumentHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);
        HttpUtils.get(context,
                EnvironmentUtils.getEnvConfig().getAPI_EOB_DOC().replace("PARAM_BEN_ID", beneficiaryId).replace("PARAM_EOB_DOC_ID", eobDocId),
                requestBuilder, actionGetEOBDocumentHandler);
    }

    /**
     * User-token GET keyed by PARAM_BEN_ID, with the result passed to the caller's
     * ActionGetReimbursementHandler.
     */
    public static void getReimbursement(Context context, String beneficiaryId, ActionGetReimbursementHandler actionGetReimbursementHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_REIMBURSEMENT().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetReimbursementHandler);
    }

    /**
     * Reads one beneficiary's lab results; the sample ids in the reply are what getLabResultDetail
     * takes as sampleId.
     */
    public static void getLabResultList(Context context, String beneficiaryId, ActionGetLabResultListHandler actionGetLabResultListHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_LAB_RESULT_LIST().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionGetLabResultListHandler);

    }

    /**
     * Two replacements in sequence: PARAM_BEN_ID by beneficiaryId, then PARAM_SAMPLE_ID by
     * sampleId. For beneficiary 8 and sample 30, a template with both markers gets 8 and 30 in
     * their places.
     */
    public static void getLabResultDetail(Context context, String beneficiaryId, String sampleId, ActionGetLabResultDetailHandler actionGetLabResultDetailHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context,
                EnvironmentUtils.getEnvConfig().getAPI_LAB_RESULT_DETAIL().replace("PARAM_BEN_ID", beneficiaryId).replace("PARAM_SAMPLE_ID", sampleId),
                requestBuilder, actionGetLabResultDetailHandler);
    }

    /**
     * Calls the configured caregiver-beneficiaries URL with no id in it, so only the bearer token
     * says whose list is requested.
     */
    public static void getMyMembers(Context context, ActionGetMyMembersHandler actionGetMyMembersHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_CAREGIVER_GET_BENEFICIARIES(),  requestBuilder, actionGetMyMembersHandler);
    }

    /**
     * Sends a DELETE, with beneficiaryId in place of PARAM_BEN_ID in the
     * caregiver-remove-beneficiary URL.
     */
    public static void removeAffiliate(Context context, String beneficiaryId, ActionRemoveAffiliateHandler actionRemoveAffiliateHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.delete(context, EnvironmentUtils.getEnvConfig().getAPI_CAREGIVER_REMOVE_BENEFICIARY().replace("PARAM_BEN_ID", beneficiaryId), requestBuilder, actionRemoveAffiliateHandler);
    }

    /**
     * Unlike the registration calls, MemberId comes from the memberId argument rather than from
     * RegisterManager. The body otherwise matches the beneficiary check: BirthDate, ZipCode and
     * PhoneNumber, all as strings.
     */
    public static void addAffiliate(Context context, String memberId, String bornDate, String phoneNumber, String colonyZipcode, ActionAddAffiliateHandler actionAddAffiliateHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("MemberId", memberId);
        mapPojo.put("BirthDate", bornDate);
        mapPojo.put("ZipCode", colonyZipcode);
        mapPojo.put("PhoneNumber", phoneNumber);

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_CAREGIVER_ADD_BENEFICIARY(), messagePayload, requestBuilder, actionAddAffiliateHandler);
    }

    /**
     * Page and PageSize are turned into strings before they go into the map, so they are sent as
     * JSON strings: page 2 with 20 rows gives Page "2" and PageSize "20", not the numbers 2 and
     * 20.
     */
    public static void getMessagesList (Context context, int page, int pageRows, ActionGetMessagesListHandler actionGetMessagesListHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("Page", String.valueOf(page));
        mapPojo.put("PageSize", String.valueOf(pageRows));

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_MESSAGES_LIST(), messagePayload, requestBuilder, actionGetMessagesListHandler);
    }

    /**
     * Sends a PUT through HttpUtils.put with no JSON body; the message id replacing
     * PARAM_MESSAGE_ID is the only request data.
     */
    public static void markMessageAsRead(Context context, String messageId, ActionMarkMessageAsViewedHandler actionMarkMessageAsViewedHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.put(context, EnvironmentUtils.getEnvConfig().getAPI_MESSAGES_MARK_AS_READ().replace("PARAM_MESSAGE_ID", messageId), requestBuilder, actionMarkMessageAsViewedHandler);



    }

    /**
     * Sends a DELETE keyed by the same PARAM_MESSAGE_ID marker as markMessageAsRead, but against
     * the delete-message URL.
     */
    public static void deleteMessage(Context context, String messageId, ActionRemoveMessageHandler actionRemoveMessageHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.delete(context, EnvironmentUtils.getEnvConfig().getAPI_MESSAGES_DELETE_MESSAGE().replace("PARAM_MESSAGE_ID", messageId), requestBuilder, actionRemoveMessageHandler);
    }

    /**
     * Reads unread messages from a fixed URL with only the user token; see getMessagesList for the
     * paged POST form.
     */
    public static void getUnreadMessagesList(Context context, ActionGetUnreadMessagesHandler actionGetUnreadMessagesHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_MESSAGES_GET_UNREAD(), requestBuilder, actionGetUnreadMessagesHandler);
    }

    /**
     * The marker here is PARAM_BENEFICIARY_ID, spelled out in full, not PARAM_BEN_ID. A URL
     * template that uses the short marker would keep it unreplaced.
     */
    public static void getNotificationsUnreadUncompletedBeneficiary(Context context, String beneficiaryId, ActionGetNotificationsBeneficiaryHandler actionGetNotificationsBeneficiaryHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_NOTIFICATIONS_BENEFICIARY().replace("PARAM_BENEFICIARY_ID", beneficiaryId), requestBuilder, actionGetNotificationsBeneficiaryHandler);
    }

    /**
     * StartDate is always put into the map, while EndDate is added only when dateTimeTo is
     * non-null. So a null dateTimeTo sends a body with only StartDate, and a null dateTimeFrom
     * also drops StartDate, because Gson omits null values. Both dates are sent exactly as given;
     * nothing here formats or checks them.
     */
    public static void getEventsList(Context context, String dateTimeFrom, String dateTimeTo, ActionGetEventsListHandler actionGetEventsListHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("StartDate", dateTimeFrom);

        if (dateTimeTo != null) {
            mapPojo.put("EndDate", dateTimeTo);
        }

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_EVENTS_LIST(), messagePayload, requestBuilder, actionGetEventsListHandler);

    }

    /**
     * Posts a new event built from title, description, location and start date, with an optional
     * end date. editEvent builds the same body, so keep the two key sets matching.
     */
    public static void createNewEvent(Context context, String eventTitle, String eventDescription, String eventLocation, String eventDateTimeFrom, String eventDateTimeTo, ActionCreateEventHandler actionCreateEventHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("Title", eventTitle);
        mapPojo.put("Description", eventDescription);
        mapPojo.put("Location", eventLocation);
        mapPojo.put("StartDate", eventDateTimeFrom);

        if (eventDateTimeTo != null) {
            mapPojo.put("EndDate", eventDateTimeTo);
        }

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_EVENTS_ADD(), messagePayload, requestBuilder, actionCreateEventHandler);

    }

    /**
     * Same body as createNewEvent, but sent with putJson to a URL with eventId in place of
     * PARAM_EVENT_ID. The id goes only in the URL, never in the body.
     */
    public static void editEvent(Context context, String eventId, String eventTitle, String eventDescription, String eventLocation, String eventDateTimeFrom, String eventDateTimeTo, ActionEditEventHandler actionEditEventHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("Title", eventTitle);
        mapPojo.put("Description", eventDescription);
        mapPojo.put("Location", eventLocation);
        mapPojo.put("StartDate", eventDateTimeFrom);

        if (eventDateTimeTo != null) {
            mapPojo.put("EndDate", eventDateTimeTo);
        }

        String messagePayload = new GsonBuilder().create().toJson(mapPojo,Map.class);

        HttpUtils.putJson(context, EnvironmentUtils.getEnvConfig().getAPI_EVENT_EDIT().replace("PARAM_EVENT_ID", eventId), messagePayload,
                requestBuilder, actionEditEventHandler);

    }

    /**
     * Sends a DELETE keyed by PARAM_EVENT_ID; no body is built for it.
     */
    public static void deleteEvent(Context context, String eventId, ActionDeleteEventHandler actionDeleteEventHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.delete(context, EnvironmentUtils.getEnvConfig().getAPI_EVENT_REMOVE().replace("PARAM_EVENT_ID", eventId), requestBuilder, actionDeleteEventHandler);
    }

    /**
     * providerId is converted to text for the URL, so 1234 becomes "1234" and a negative id such
     * as -5 becomes "-5", which String.valueOf writes with its minus sign.
     */
    public static void getProviderDetail(Context context, int providerId, ActionGetProviderDetailHandler actionGetProviderDetailHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        String providerIdString = String.valueOf(providerId);

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_PROVIDER_DETAIL().replace("PARAM_PROVIDER_ID", providerIdString), requestBuilder, actionGetProviderDetailHandler);
    }

    /**
     * Registers the device for push notifications with five string fields. DeviceTypeId is a
     * string parameter, so it is sent as a JSON string; any null field is dropped from the body by
     * Gson.
     */
    public static void registerDeviceInFirebase(Context context, String deviceTypeId, String pushToken, String deviceName, String systemName, String systemVersion, ActionRegisterDeviceFirebaseHandler actionRegisterDeviceFirebaseHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, String> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("DeviceTypeId", deviceTypeId);
        mapPojo.put("PushToken", pushToken);
        mapPojo.put("Name", deviceName);
        mapPojo.put("SystemName", systemName);
        mapPojo.put("Version", systemVersion);

        String messagePayload = new GsonBuilder().create().toJson(mapPojo, Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_REGISTER_DEVICE_NOTIFICATIONS(), messagePayload, requestBuilder, actionRegisterDeviceFirebaseHandler);

    }

    /**
     * starsRating is cast to int, which cuts off the fraction, so 4.5 and 4.9 are both sent as 4.
     * rateAnswers is written by Gson according to each element's runtime class, and a null list is
     * left out of the body. beneficiaryId goes only into the URL.
     */
    public static void rateEncounter(Context context, String beneficiaryId, int encounterId, float starsRating, String comments, int encounterTypeId, ArrayList<RateEncounterAnswer> rateAnswers, ActionRateEncounterHandler actionRateEncounterHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, Object> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("encounterId", encounterId);
        mapPojo.put("starsRating", (int) starsRating);
        mapPojo.put("comments", comments);
        mapPojo.put("encounterTypeId", encounterTypeId);
        mapPojo.put("rateAnswers", rateAnswers);

        String messagePayload = new GsonBuilder().create().toJson(mapPojo, Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_RATE_ENCOUNTER().replace("PARAM_BEN_ID", beneficiaryId), messagePayload, requestBuilder, actionRateEncounterHandler);

    }

    /**
     * Same as rateEncounter without the rateAnswers list and without a beneficiary id in the URL.
     * The star rating is cut to an int in the same way, and both methods report to
     * ActionRateEncounterHandler.
     */
    public static void rateMemberEncounter(Context context, int encounterId, float starsRating, String comments, int encounterTypeId, ActionRateEncounterHandler actionRateEncounterHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Map<String, Object> mapPojo = new HashMap<>();
        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        mapPojo.put("encounterId", encounterId);
        mapPojo.put("starsRating", (int) starsRating);
        mapPojo.put("comments", comments);
        mapPojo.put("encounterTypeId", encounterTypeId);

        String messagePayload = new GsonBuilder().create().toJson(mapPojo, Map.class);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_RATE_MEMBER_ENCOUNTER(), messagePayload, requestBuilder, actionRateEncounterHandler);

    }

    /**
     * Fills PARAM_BENEFICIARY_ID_PROTECTED with a protected id. The same marker is used by
     * getOTCBalance, submitOTCOrder, getReferrals, getMyExpensesSummary and
     * submitCompletedActivity, so each of them expects the protected form of the id, not a plain
     * beneficiary id.
     */
    public static void getOTCProvider(Context context, String protectedId, ActionOTCProviderHandler actionOTCProviderHandler) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_OTC_PROVIDER().replace("PARAM_BENEFICIARY_ID_PROTECTED", protectedId), requestBuilder, actionOTCProviderHandler);
    }

    /**
     * Calls the catalog-balance URL keyed by the protected id and reports to
     * ActionOTCBalanceHandler. Compare getOtcBalance, which uses a plain beneficiary id.
     */
    public static void getOTCBalance(Context context, String protectedId, ActionOTCBalanceHandler actionOTCBalanceHandler){
        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_OTC_CATALOG_BALANCE().replace("PARAM_BENEFICIARY_ID_PROTECTED", protectedId), requestBuilder, actionOTCBalanceHandler);
    }

    /**
     * otcRequestBody is posted exactly as given: nothing here builds, parses or checks it, so the
     * caller supplies the full JSON text.
     */
    public static void submitOTCOrder(Context context, String protectedId, String otcRequestBody, ActionSubmitOTCOrderResponse actionSubmitOTCOrderResponse) {

        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.postJson(context, EnvironmentUtils.getEnvConfig().getAPI_OTC_SUBMIT_ORDER().replace("PARAM_BENEFICIARY_ID_PROTECTED", protectedId), otcRequestBody, requestBuilder, actionSubmitOTCOrderResponse);

    }

    /**
     * User-token GET keyed by the protected id; the outcome goes to the caller's
     * ActionGetReferralsHandler.
     */
    public static void getReferrals(Context context, String protectedId, ActionGetReferralsHandler actionGetReferralsHandler){
        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_REFERRALS().replace("PARAM_BENEFICIARY_ID_PROTECTED", protectedId), requestBuilder, actionGetReferralsHandler);
    }

    /**
     * User-token GET of the expenses summary, with protectedId in place of
     * PARAM_BENEFICIARY_ID_PROTECTED.
     */
    public static void getMyExpensesSummary(Context context, String protectedId, ActionGetMyExpensesSummaryHandler actionGetMyExpensesSummaryHandler) {
        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_MY_EXPENSES_SUMMARY().replace("PARAM_BENEFICIARY_ID_PROTECTED", protectedId), requestBuilder, actionGetMyExpensesSummaryHandler);
    }

    /**
     * Sends a GET, not a POST: the protected id and qrCodeId are both placed into the URL,
     * replacing PARAM_BENEFICIARY_ID_PROTECTED and then PARAM_QR_ID. Either value being null makes
     * String.replace throw before the request is built.
     */
    public static void submitCompletedActivity(Context context, String protectedId, String qrCodeId, ActionSubmitCompletedActivity actionSubmitCompletedActivity) {
        String token = Helper.getUserToken(context);

        if(Helper.isUserTokenExpired(context)) {
            //The token has expired, refresh it first
            token = refreshUserAuthToken(context);
        }

        Request.Builder requestBuilder = generateOkHttpBasicRequestHeaders(token, context);

        HttpUtils.get(context, EnvironmentUtils.getEnvConfig().getAPI_ADD_COMPLETED_ACTIVITY().replace("PARAM_BENEFICIARY_ID_PROTECTED", protectedId).replace("PARAM_QR_ID", qrCodeId), requestBuilder, actionSubmitCompletedActivity);
    }

}
