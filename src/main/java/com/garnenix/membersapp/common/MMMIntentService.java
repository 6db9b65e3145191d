package com.garnenix.membersapp.common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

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
import com.garnenix.membersapp.common.handlers.ActionForgotUsernameHandler;
import com.garnenix.membersapp.common.handlers.ActionGetActivitiesListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetCaregiverPersonalInformationHandler;
import com.garnenix.membersapp.common.handlers.ActionGetCompletedActivitiesHandler;
import com.garnenix.membersapp.common.handlers.ActionGetDedTrackingHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEOBDocumentHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEOBListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEncounterHandler;
import com.garnenix.membersapp.common.handlers.ActionGetEventsListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetLabResultDetailHandler;
import com.garnenix.membersapp.common.handlers.ActionGetLabResultListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMemberEncountersHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMessagesListHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMyExpensesSummaryHandler;
import com.garnenix.membersapp.common.handlers.ActionGetMyMembersHandler;
import com.garnenix.membersapp.common.handlers.ActionGetNotificationsBeneficiaryHandler;
import com.garnenix.membersapp.common.handlers.ActionGetOTCBalanceHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPCPHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPharmacyDedTrackHandler;
import com.garnenix.membersapp.common.handlers.ActionGetPreAuthHandler;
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
import com.garnenix.membersapp.common.handlers.ActionLoginUserHandler;
import com.garnenix.membersapp.common.handlers.ActionMarkMessageAsViewedHandler;
import com.garnenix.membersapp.common.handlers.ActionOTCBalanceHandler;
import com.garnenix.membersapp.common.handlers.ActionOTCProviderHandler;
import com.garnenix.membersapp.common.handlers.ActionRateEncounterHandler;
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
import com.garnenix.membersapp.common.responses.LoginResponse;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the RestApiManager calls off the main thread (their token refresh is synchronous). Each
 * startAction method queues one call; its handler answers with a broadcast
 * "com.garnenix.membersapp.common.MMMIntentService.<name>".
 */
public class MMMIntentService extends IntentService {

    private static final String ACTION_PREFIX = "com.garnenix.membersapp.common.MMMIntentService.action.";
    private static final String EXTRA_ARGS = "args";

    public MMMIntentService() {
        super("MMMIntentService");
    }

    private static void start(Context context, String action, Serializable... args) {
        Intent intent = new Intent(context, MMMIntentService.class);
        intent.setAction(ACTION_PREFIX + action);
        intent.putExtra(EXTRA_ARGS, new ArrayList<>(Arrays.asList(args)));
        context.startService(intent);
    }

    public static void startActionLoginUser(Context context, String username, String password) {
        start(context, "loginUser", username, password);
    }

    public static void startActionClientAuthorization(Context context) {
        start(context, "clientAuthorization");
    }

    public static void startActionUserSecurityQuestion(Context context) {
        start(context, "userSecurityQuestion");
    }

    public static void startActionRegisterDevice(Context context, String deviceTypeId, String pushToken, String deviceName, String systemName, String systemVersion) {
        start(context, "registerDevice", deviceTypeId, pushToken, deviceName, systemName, systemVersion);
    }

    public static void startActionForgotUsernameRequested(Context context, String email) {
        start(context, "forgotUsername", email);
    }

    public static void startActionForgotPasswordRequested(Context context, String username) {
        start(context, "forgotPassword", username);
    }

    public static void startActionGetSecurityQuestions(Context context) {
        start(context, "getSecurityQuestions");
    }

    public static void startActionConvertIntoCaregiver(Context context, String firstName, String lastName, String zipCode, String phoneNumber) {
        start(context, "convertIntoCaregiver", firstName, lastName, zipCode, phoneNumber);
    }

    public static void startActionGetBenefitsPlan(Context context, String beneficiaryId) {
        start(context, "getBenefitsPlan", beneficiaryId);
    }

    public static void startActionGetStarsInformation(Context context, String beneficiaryId) {
        start(context, "getStarsInformation", beneficiaryId);
    }

    public static void startActionGetUnreadUncompletedNotificationsBeneficiary(Context context, String beneficiaryId) {
        start(context, "getNotificationsBeneficiary", beneficiaryId);
    }

    public static void startActionGetMyMembers(Context context) {
        start(context, "getMyMembers");
    }

    public static void startActionGetEventsList(Context context, String dateTimeFrom, String dateTimeTo) {
        start(context, "getEventsList", dateTimeFrom, dateTimeTo);
    }

    public static void startActionGetPreventiveCare(Context context, String beneficiaryId) {
        start(context, "getPreventiveCare", beneficiaryId);
    }

    public static void startActionGetEncounters(Context context, String beneficiaryId, int encounterType) {
        start(context, "getEncounters", beneficiaryId, encounterType);
    }

    public static void startActionGetMemberEncounters(Context context, String beneficiaryId, int encounterType) {
        start(context, "getMemberEncounters", beneficiaryId, encounterType);
    }

    public static void startActionGetPcpMedications(Context context, String beneficiaryId) {
        start(context, "getPcpMedications", beneficiaryId);
    }

    public static void startActionGetLabResultList(Context context, String beneficiaryId) {
        start(context, "getLabResultList", beneficiaryId);
    }

    public static void startActionGetLabResultDetail(Context context, String beneficiaryId, String sampleId) {
        start(context, "getLabResultDetail", beneficiaryId, sampleId);
    }

    public static void startActionRemoveMessage(Context context, String messageId) {
        start(context, "removeMessage", messageId);
    }

    public static void startActionMarkMessageAsViewed(Context context, String messageId) {
        start(context, "markMessageAsViewed", messageId);
    }

    public static void startActionGetMessagesList(Context context, int page, int pageRows) {
        start(context, "getMessagesList", page, pageRows);
    }

    public static void startActionGetPreAuth(Context context, String beneficiaryId) {
        start(context, "getPreAuth", beneficiaryId);
    }

    public static void startActionGetPCP(Context context, String beneficiaryId) {
        start(context, "getPCP", beneficiaryId);
    }

    public static void startActionGetOTCBalance(Context context, String protectedId) {
        start(context, "getOTCBalance", protectedId);
    }

    public static void startActionSubmitOTCOrder(Context context, String protectedId, String otcRequestBody) {
        start(context, "submitOTCOrder", protectedId, otcRequestBody);
    }

    public static void startActionGetOTCProvider(Context context, String protectedId) {
        start(context, "getOTCProvider", protectedId);
    }

    public static void startActionMyExpensesSummary(Context context, String protectedId) {
        start(context, "myExpensesSummary", protectedId);
    }

    public static void startActionGetEOBDocument(Context context, String beneficiaryId, String eobDocId) {
        start(context, "getEOBDocument", beneficiaryId, eobDocId);
    }

    public static void startActionValidateMemberId(Context context, String memberId) {
        start(context, "validateMemberId", memberId);
    }

    public static void startActionValidateBeneficiaryInfo(Context context, String birthDate, String phoneNumber, String zipCode) {
        start(context, "validateBeneficiaryInfo", birthDate, phoneNumber, zipCode);
    }

    public static void startActionValidateCaregiverInfo(Context context, String firstName, String lastName, String zipCode, String phoneNumber) {
        start(context, "validateCaregiverInfo", firstName, lastName, zipCode, phoneNumber);
    }

    public static void startActionValidateUsernameAvailability(Context context, String username) {
        start(context, "validateUsernameAvailability", username);
    }

    public static void startActionValidateAccountInfo(Context context, String username, String email, String password, String confirmPassword, String birthDate, String phoneNumber, String zipCode, String caregiverFirstName, String caregiverLastName) {
        start(context, "validateAccountInfo", username, email, password, confirmPassword, birthDate, phoneNumber, zipCode, caregiverFirstName, caregiverLastName);
    }

    public static void startActionRegistrateBeneficiaryAccount(Context context, String birthDate, String phoneNumber, String zipCode, String username, String email, String password, String confirmPassword, String question1, String question2, String question3, String answer1, String answer2, String answer3) {
        start(context, "registrateBeneficiaryAccount", birthDate, phoneNumber, zipCode, username, email, password, confirmPassword, question1, question2, question3, answer1, answer2, answer3);
    }

    public static void startActionRegistrateCaregiverAccount(Context context, String firstName, String lastName, String zipCode, String birthDate, String phoneNumber, String username, String email, String password, String confirmPassword, String question1, String question2, String question3, String answer1, String answer2, String answer3) {
        start(context, "registrateCaregiverAccount", firstName, lastName, zipCode, birthDate, phoneNumber, username, email, password, confirmPassword, question1, question2, question3, answer1, answer2, answer3);
    }

    public static void startActionCheckSecurityAnswer(Context context, String answer, int questionId) {
        start(context, "checkSecurityAnswer", answer, questionId);
    }

    public static void startActionChangeUserPassword(Context context, String username, String currentPassword, String newPassword, String confirmPassword) {
        start(context, "changeUserPassword", username, currentPassword, newPassword, confirmPassword);
    }

    public static void startActionGetUserProfileSecurityQuestions(Context context) {
        start(context, "getUserProfileSecurityQuestions");
    }

    public static void startActionChangeSecurityQuestion(Context context, int question1Id, int question2Id, int question3Id, String answer1, String answer2, String answer3) {
        start(context, "changeSecurityQuestion", question1Id, question2Id, question3Id, answer1, answer2, answer3);
    }

    public static void startActionGetPersonalInformation(Context context, String beneficiaryId) {
        start(context, "getPersonalInformation", beneficiaryId);
    }

    public static void startActionGetClinicalInformation(Context context, String beneficiaryId) {
        start(context, "getClinicalInformation", beneficiaryId);
    }

    public static void startActionGetCardInformation(Context context, String beneficiaryId) {
        start(context, "getCardInformation", beneficiaryId);
    }

    public static void startActionGetMyCaregivers(Context context, String beneficiaryId) {
        start(context, "getMyCaregivers", beneficiaryId);
    }

    public static void startActionInviteCaregivers(Context context, String body) {
        start(context, "inviteCaregivers", body);
    }

    public static void startActionRemoveCaregiver(Context context, String contactId) {
        start(context, "removeCaregiver", contactId);
    }

    public static void startActionGetCaregiverPersonalInformation(Context context) {
        start(context, "getCaregiverPersonalInformation");
    }

    public static void startActionConvertIntoBeneficiary(Context context, String birthDate, String zipCode, String phoneNumber) {
        start(context, "convertIntoBeneficiary", birthDate, zipCode, phoneNumber);
    }

    public static void startActionGetCompletedActivities(Context context, String beneficiaryId) {
        start(context, "getCompletedActivities", beneficiaryId);
    }

    public static void startActionGetEncounter(Context context, String encounterProtectedId) {
        start(context, "getEncounter", encounterProtectedId);
    }

    public static void startActionGetActivitiesList(Context context) {
        start(context, "getActivitiesList");
    }

    public static void startActionGetRedeemedRewards(Context context, String beneficiaryId) {
        start(context, "getRedeemedRewards", beneficiaryId);
    }

    public static void startActionGetRewardsList(Context context) {
        start(context, "getRewardsList");
    }

    public static void startActionGetDedTracking(Context context, String beneficiaryId) {
        start(context, "getDedTracking", beneficiaryId);
    }

    public static void startActionGetOtcBalance(Context context, String beneficiaryId) {
        start(context, "getOtcBalance", beneficiaryId);
    }

    public static void startActionGetPharmacyDedTrack(Context context, String beneficiaryId) {
        start(context, "getPharmacyDedTrack", beneficiaryId);
    }

    public static void startActionGetVisionCoverage(Context context, String beneficiaryId) {
        start(context, "getVisionCoverage", beneficiaryId);
    }

    public static void startActionGetEOB(Context context, String beneficiaryId) {
        start(context, "getEOB", beneficiaryId);
    }

    public static void startActionGetReimbursement(Context context, String beneficiaryId) {
        start(context, "getReimbursement", beneficiaryId);
    }

    public static void startActionRemoveAffiliate(Context context, String beneficiaryId) {
        start(context, "removeAffiliate", beneficiaryId);
    }

    public static void startActionAddAffiliate(Context context, String memberId, String bornDate, String phoneNumber, String zipCode) {
        start(context, "addAffiliate", memberId, bornDate, phoneNumber, zipCode);
    }

    public static void startActionGetUnreadMessagesList(Context context) {
        start(context, "getUnreadMessagesList");
    }

    public static void startActionCreateNewEvent(Context context, String title, String description, String location, String dateTimeFrom, String dateTimeTo) {
        start(context, "createNewEvent", title, description, location, dateTimeFrom, dateTimeTo);
    }

    public static void startActionEditEvent(Context context, String eventId, String title, String description, String location, String dateTimeFrom, String dateTimeTo) {
        start(context, "editEvent", eventId, title, description, location, dateTimeFrom, dateTimeTo);
    }

    public static void startActionDeleteEvent(Context context, String eventId) {
        start(context, "deleteEvent", eventId);
    }

    public static void startActionGetProviderDetail(Context context, int providerId) {
        start(context, "getProviderDetail", providerId);
    }

    public static void startActionRateEncounter(Context context, String beneficiaryId, int encounterId, float starsRating, String comments, int encounterTypeId, ArrayList<RateEncounterAnswer> rateAnswers) {
        start(context, "rateEncounter", beneficiaryId, encounterId, starsRating, comments, encounterTypeId, rateAnswers);
    }

    public static void startActionRateMemberEncounter(Context context, int encounterId, float starsRating, String comments, int encounterTypeId) {
        start(context, "rateMemberEncounter", encounterId, starsRating, comments, encounterTypeId);
    }

    public static void startActionGetReferrals(Context context, String protectedId) {
        start(context, "getReferrals", protectedId);
    }

    public static void startActionSubmitCompletedActivity(Context context, String protectedId, String qrCodeId) {
        start(context, "submitCompletedActivity", protectedId, qrCodeId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null || !intent.getAction().startsWith(ACTION_PREFIX)) return;
        final Context c = getApplicationContext();
        List<?> a = (List<?>) intent.getSerializableExtra(EXTRA_ARGS);
        switch (intent.getAction().substring(ACTION_PREFIX.length())) {
            case "loginUser":
                loginUser(c, s(a, 0), s(a, 1));
                break;
            case "clientAuthorization":
                RestApiManager.getClientAuthorization(c, new ActionClientAuthorizationHandler(c));
                break;
            case "userSecurityQuestion":
                RestApiManager.getSecurityQuestionByUser(c, new ActionGetUserSecurityQuestionHandler(c));
                break;
            case "registerDevice":
                RestApiManager.registerDeviceInFirebase(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), new ActionRegisterDeviceFirebaseHandler(c));
                break;
            case "forgotUsername":
                RestApiManager.forgotUsername(c, s(a, 0), new ActionForgotUsernameHandler(c));
                break;
            case "forgotPassword":
                RestApiManager.forgotPassword(c, s(a, 0));
                break;
            case "getSecurityQuestions":
                RestApiManager.getSecurityQuestions(c, new ActionGetSecurityQuestionsHandler(c));
                break;
            case "convertIntoCaregiver":
                RestApiManager.convertIntoCaregiver(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), new ActionConvertIntoCaregiverHandler(c));
                break;
            case "getBenefitsPlan":
                RestApiManager.getBenefitsPlan(c, s(a, 0));
                break;
            case "getStarsInformation":
                RestApiManager.getStarsInformation(c, s(a, 0), new ActionGetStarsInformationHandler(c));
                break;
            case "getNotificationsBeneficiary":
                RestApiManager.getNotificationsUnreadUncompletedBeneficiary(c, s(a, 0), new ActionGetNotificationsBeneficiaryHandler(c));
                break;
            case "getMyMembers":
                RestApiManager.getMyMembers(c, new ActionGetMyMembersHandler(c));
                break;
            case "getEventsList":
                RestApiManager.getEventsList(c, s(a, 0), s(a, 1), new ActionGetEventsListHandler(c));
                break;
            case "getPreventiveCare":
                RestApiManager.getPreventiveCare(c, s(a, 0));
                break;
            case "getEncounters":
                RestApiManager.getEncounters(c, s(a, 0), n(a, 1));
                break;
            case "getMemberEncounters":
                RestApiManager.getMembersEncounters(c, s(a, 0), n(a, 1), new ActionGetMemberEncountersHandler(c));
                break;
            case "getPcpMedications":
                RestApiManager.getPcpMedications(c, s(a, 0));
                break;
            case "getLabResultList":
                RestApiManager.getLabResultList(c, s(a, 0), new ActionGetLabResultListHandler(c));
                break;
            case "getLabResultDetail":
                RestApiManager.getLabResultDetail(c, s(a, 0), s(a, 1), new ActionGetLabResultDetailHandler(c));
                break;
            case "removeMessage":
                RestApiManager.deleteMessage(c, s(a, 0), new ActionRemoveMessageHandler(c));
                break;
            case "markMessageAsViewed":
                RestApiManager.markMessageAsRead(c, s(a, 0), new ActionMarkMessageAsViewedHandler(c));
                break;
            case "getMessagesList":
                RestApiManager.getMessagesList(c, n(a, 0), n(a, 1), new ActionGetMessagesListHandler(c));
                break;
            case "getPreAuth":
                RestApiManager.getPreAuth(c, s(a, 0), new ActionGetPreAuthHandler(c));
                break;
            case "getPCP":
                RestApiManager.getPCP(c, s(a, 0), new ActionGetPCPHandler(c));
                break;
            case "getOTCBalance":
                RestApiManager.getOTCBalance(c, s(a, 0), new ActionOTCBalanceHandler(c));
                break;
            case "submitOTCOrder":
                RestApiManager.submitOTCOrder(c, s(a, 0), s(a, 1), new ActionSubmitOTCOrderResponse(c));
                break;
            case "getOTCProvider":
                RestApiManager.getOTCProvider(c, s(a, 0), new ActionOTCProviderHandler(c));
                break;
            case "myExpensesSummary":
                RestApiManager.getMyExpensesSummary(c, s(a, 0), new ActionGetMyExpensesSummaryHandler(c));
                break;
            case "getEOBDocument":
                RestApiManager.getEOBDocument(c, s(a, 0), s(a, 1), new ActionGetEOBDocumentHandler(c));
                break;
            case "validateMemberId":
                RestApiManager.validateMemberId(c, s(a, 0), new ActionValidateMemberIdHandler(c));
                break;
            case "validateBeneficiaryInfo":
                RestApiManager.validateBeneficiaryInfo(c, s(a, 0), s(a, 1), s(a, 2), new ActionValidateBeneficiaryInfo(c));
                break;
            case "validateCaregiverInfo":
                RestApiManager.validateCaregiverInfo(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), new ActionValidateCaregiverInfoHandler(c));
                break;
            case "validateUsernameAvailability":
                RestApiManager.validateUsernameAvailability(c, s(a, 0), new ActionValidateUsernameAvailability(c));
                break;
            case "validateAccountInfo":
                RestApiManager.validateAccountInfo(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), s(a, 5), s(a, 6), s(a, 7), s(a, 8), new ActionValidateAccountInfoHandler(c));
                break;
            case "registrateBeneficiaryAccount":
                RestApiManager.registrateBeneficiaryAccount(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), s(a, 5), s(a, 6), s(a, 7), s(a, 8), s(a, 9), s(a, 10), s(a, 11), s(a, 12), new ActionRegistrateBeneficiaryHandler(c));
                break;
            case "registrateCaregiverAccount":
                RestApiManager.registrateCaregiverAccount(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), s(a, 5), s(a, 6), s(a, 7), s(a, 8), s(a, 9), s(a, 10), s(a, 11), s(a, 12), s(a, 13), s(a, 14), new ActionRegisterCaregiverHandler(c));
                break;
            case "checkSecurityAnswer":
                RestApiManager.checkSecurityAnswer(c, s(a, 0), n(a, 1), new ActionCheckSecurityAnswerHandler(c));
                break;
            case "changeUserPassword":
                RestApiManager.changeUserPassword(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), new ActionChangePasswordHandler(c));
                break;
            case "getUserProfileSecurityQuestions":
                RestApiManager.getUserProfileSecurityQuestions(c, new ActionGetUserProfileSecurityQuestionsHandler(c));
                break;
            case "changeSecurityQuestion":
                RestApiManager.changeSecurityQuestion(c, n(a, 0), n(a, 1), n(a, 2), s(a, 3), s(a, 4), s(a, 5), new ActionChangeSecurityQuestionHandler(c));
                break;
            case "getPersonalInformation":
                RestApiManager.getPersonalInformation(c, s(a, 0));
                break;
            case "getClinicalInformation":
                RestApiManager.getClinicalInformation(c, s(a, 0));
                break;
            case "getCardInformation":
                RestApiManager.getCardInformation(c, s(a, 0));
                break;
            case "getMyCaregivers":
                RestApiManager.getMyCaregivers(c, s(a, 0));
                break;
            case "inviteCaregivers":
                RestApiManager.inviteCaregivers(c, s(a, 0));
                break;
            case "removeCaregiver":
                RestApiManager.removeCaregiver(c, s(a, 0), new ActionRemoveCaregiverHandler(c));
                break;
            case "getCaregiverPersonalInformation":
                RestApiManager.getCaregiverPersonalInformation(c, new ActionGetCaregiverPersonalInformationHandler(c));
                break;
            case "convertIntoBeneficiary":
                RestApiManager.convertIntoBeneficiary(c, s(a, 0), s(a, 1), s(a, 2), new ActionConvertIntoBeneficiaryHandler(c));
                break;
            case "getCompletedActivities":
                RestApiManager.getCompletedActivities(c, s(a, 0), new ActionGetCompletedActivitiesHandler(c));
                break;
            case "getEncounter":
                RestApiManager.getEncounter(c, s(a, 0), new ActionGetEncounterHandler(c));
                break;
            case "getActivitiesList":
                RestApiManager.getActivitiesList(c, new ActionGetActivitiesListHandler(c));
                break;
            case "getRedeemedRewards":
                RestApiManager.getRedeemedRewards(c, s(a, 0), new ActionGetRedeemedRewardsHandler(c));
                break;
            case "getRewardsList":
                RestApiManager.getRewardsList(c, new ActionGetRewardsListHandler(c));
                break;
            case "getDedTracking":
                RestApiManager.getDedTracking(c, s(a, 0), new ActionGetDedTrackingHandler(c));
                break;
            case "getOtcBalance":
                RestApiManager.getOtcBalance(c, s(a, 0), new ActionGetOTCBalanceHandler(c));
                break;
            case "getPharmacyDedTrack":
                RestApiManager.getPharmacyDedTrack(c, s(a, 0), new ActionGetPharmacyDedTrackHandler(c));
                break;
            case "getVisionCoverage":
                RestApiManager.getVisionCoverage(c, s(a, 0), new ActionGetVisionCoverageHandler(c));
                break;
            case "getEOB":
                RestApiManager.getEOB(c, s(a, 0), new ActionGetEOBListHandler(c));
                break;
            case "getReimbursement":
                RestApiManager.getReimbursement(c, s(a, 0), new ActionGetReimbursementHandler(c));
                break;
            case "removeAffiliate":
                RestApiManager.removeAffiliate(c, s(a, 0), new ActionRemoveAffiliateHandler(c));
                break;
            case "addAffiliate":
                RestApiManager.addAffiliate(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), new ActionAddAffiliateHandler(c));
                break;
            case "getUnreadMessagesList":
                RestApiManager.getUnreadMessagesList(c, new ActionGetUnreadMessagesHandler(c));
                break;
            case "createNewEvent":
                RestApiManager.createNewEvent(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), new ActionCreateEventHandler(c));
                break;
            case "editEvent":
                RestApiManager.editEvent(c, s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), s(a, 5), new ActionEditEventHandler(c));
                break;
            case "deleteEvent":
                RestApiManager.deleteEvent(c, s(a, 0), new ActionDeleteEventHandler(c));
                break;
            case "getProviderDetail":
                RestApiManager.getProviderDetail(c, n(a, 0), new ActionGetProviderDetailHandler(c));
                break;
            case "rateEncounter":
                RestApiManager.rateEncounter(c, s(a, 0), n(a, 1), (Float) a.get(2), s(a, 3), n(a, 4), answers(a, 5), new ActionRateEncounterHandler(c));
                break;
            case "rateMemberEncounter":
                RestApiManager.rateMemberEncounter(c, n(a, 0), (Float) a.get(1), s(a, 2), n(a, 3), new ActionRateEncounterHandler(c));
                break;
            case "getReferrals":
                RestApiManager.getReferrals(c, s(a, 0), new ActionGetReferralsHandler(c));
                break;
            case "submitCompletedActivity":
                RestApiManager.submitCompletedActivity(c, s(a, 0), s(a, 1), new ActionSubmitCompletedActivity(c));
                break;
        }
    }

    /** Password grant through RestAPIClient; the login handler stores the token and fetches the profile. */
    private static void loginUser(final Context c, String username, String password) {
        new RestAPIClient(new RestApiClientInt<LoginResponse>() {
            @Override
            public void response(LoginResponse response) {
                new ActionLoginUserHandler(c).processUserLoginResponse(response);
            }

            @Override
            public void failure() {
                new ActionLoginUserHandler(c).onFailure(500, null, null);
            }

            @Override
            public void failure(LoginResponse response) {
                new ActionLoginUserHandler(c).processLoginFail(response);
            }
        }, c).loginUser(username, password);
    }

    private static String s(List<?> args, int i) {
        return (String) args.get(i);
    }

    private static int n(List<?> args, int i) {
        return (Integer) args.get(i);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<RateEncounterAnswer> answers(List<?> args, int i) {
        return (ArrayList<RateEncounterAnswer>) args.get(i);
    }
}
