/*
 * Turns each requested server call into an explicit intent to this IntentService, whose single
 * worker thread then runs the matching RestApiManager call. Every public startAction method goes
 * through start, which puts a short action name after ACTION_PREFIX and packs the arguments, in
 * order, into one serializable list under EXTRA_ARGS. onHandleIntent strips the prefix, switches
 * on the name and reads the arguments back by position through the string, integer and answers
 * casts. Most cases also create a fresh handler bound to the application context. Login alone
 * skips RestApiManager and drives RestAPIClient through loginUser. Only matching strings and
 * positions tie a starter to its case, so both sides must be changed together.
 */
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

    /**
     * Every intent action this service accepts starts with this prefix, and onHandleIntent rejects
     * any action that does not. Only the text after it selects the case. For example, "getPCP"
     * travels as the prefix followed by "getPCP".
     */
    private static final String ACTION_PREFIX = "com.garnenix.membersapp.common.MMMIntentService.action.";
    /**
     * One extra carries all arguments as a positional list, so its meaning comes only from the
     * order used in each starter and read back in the matching case.
     */
    private static final String EXTRA_ARGS = "args";

    /**
     * IntentService needs a no-argument constructor so the platform can create the service from
     * the explicit intent built in start.
     */
    public MMMIntentService() {
        // The name is handed to IntentService, which uses it to label its worker thread; it has no
        // effect on routing.
        super("MMMIntentService");
    }

    /**
     * Shared by every starter. The varargs are Serializable because String, the autoboxed Integer
     * and Float, and ArrayList all are, which lets them ride in one intent extra.
     */
    private static void start(Context context, String action, Serializable... args) {
        // An explicit component intent, so only this service receives it, whatever action string
        // it carries.
        Intent intent = new Intent(context, MMMIntentService.class);
        // Example: startActionGetEncounters(ctx, "B1", 2) sets the action to the prefix plus
        // "getEncounters". The case label in onHandleIntent must be spelled the same, including
        // letter case.
        intent.setAction(ACTION_PREFIX + action);
        // For the same call the extra holds ["B1", Integer 2]. The copy into a java.util.ArrayList
        // gives onHandleIntent a plain list to cast. With no arguments the list is empty, which is
        // fine only because the matching cases never read it. Null strings pass through as null
        // elements.
        intent.putExtra(EXTRA_ARGS, new ArrayList<>(Arrays.asList(args)));
        // Each call queues one intent. The worker thread handles queued intents one at a time in
        // arrival order, so two starters called back to back run their requests sequentially, not
        // in parallel.
        context.startService(intent);
    }

    /**
     * Dispatched to loginUser instead of RestApiManager. The username goes in at index 0 and the
     * password at index 1.
     */
    public static void startActionLoginUser(Context context, String username, String password) {
        start(context, "loginUser", username, password);
    }

    public static void startActionClientAuthorization(Context context) {
        start(context, "clientAuthorization");
    }

    public static void startActionUserSecurityQuestion(Context context) {
        start(context, "userSecurityQuestion");
    }

    /**
     * The five strings are stored in this order, and the registerDevice case passes them on at
     * indexes 0 to 4 in the same order.
     */
    public static void startActionRegisterDevice(Context context, String deviceTypeId, String pushToken, String deviceName, String systemName, String systemVersion) {
        start(context, "registerDevice", deviceTypeId, pushToken, deviceName, systemName, systemVersion);
    }

    /**
     * The method name differs from the action string "forgotUsername". The case matches on the
     * string, not on the method name.
     */
    public static void startActionForgotUsernameRequested(Context context, String email) {
        start(context, "forgotUsername", email);
    }

    /**
     * This starter stores only the username. Its case passes it on without a handler object.
     */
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

    /**
     * Stored under the shorter action "getNotificationsBeneficiary". The case then calls
     * getNotificationsUnreadUncompletedBeneficiary.
     */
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

    /**
     * encounterType is autoboxed to Integer here, which is what integer(args, 1) unboxes in the
     * getEncounters case.
     */
    public static void startActionGetEncounters(Context context, String beneficiaryId, int encounterType) {
        start(context, "getEncounters", beneficiaryId, encounterType);
    }

    /**
     * Same argument layout as startActionGetEncounters, but it selects a different case, which
     * calls getMembersEncounters and attaches a handler.
     */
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

    /**
     * Both ints are boxed. Index 0 is the page and index 1 is the row count, and they are read
     * back in that order.
     */
    public static void startActionGetMessagesList(Context context, int page, int pageRows) {
        start(context, "getMessagesList", page, pageRows);
    }

    public static void startActionGetPreAuth(Context context, String beneficiaryId) {
        start(context, "getPreAuth", beneficiaryId);
    }

    public static void startActionGetPCP(Context context, String beneficiaryId) {
        start(context, "getPCP", beneficiaryId);
    }

    /**
     * "getOTCBalance" and "getOtcBalance" are different action strings because the switch is
     * case-sensitive. This one reaches ActionOTCBalanceHandler, while startActionGetOtcBalance
     * reaches ActionGetOTCBalanceHandler.
     */
    public static void startActionGetOTCBalance(Context context, String protectedId) {
        start(context, "getOTCBalance", protectedId);
    }

    /**
     * protectedId is at index 0 and the request body string is at index 1.
     */
    public static void startActionSubmitOTCOrder(Context context, String protectedId, String otcRequestBody) {
        start(context, "submitOTCOrder", protectedId, otcRequestBody);
    }

    public static void startActionGetOTCProvider(Context context, String protectedId) {
        start(context, "getOTCProvider", protectedId);
    }

    /**
     * Stored as "myExpensesSummary". The case calls getMyExpensesSummary.
     */
    public static void startActionMyExpensesSummary(Context context, String protectedId) {
        start(context, "myExpensesSummary", protectedId);
    }

    public static void startActionGetEOBDocument(Context context, String beneficiaryId, String eobDocId) {
        start(context, "getEOBDocument", beneficiaryId, eobDocId);
    }

    public static void startActionValidateMemberId(Context context, String memberId) {
        start(context, "validateMemberId", memberId);
    }

    /**
     * The order here is birth date, phone, then zip. startActionConvertIntoBeneficiary stores
     * birth date, zip, then phone, so the two must not be mixed up when either is edited.
     */
    public static void startActionValidateBeneficiaryInfo(Context context, String birthDate, String phoneNumber, String zipCode) {
        start(context, "validateBeneficiaryInfo", birthDate, phoneNumber, zipCode);
    }

    public static void startActionValidateCaregiverInfo(Context context, String firstName, String lastName, String zipCode, String phoneNumber) {
        start(context, "validateCaregiverInfo", firstName, lastName, zipCode, phoneNumber);
    }

    public static void startActionValidateUsernameAvailability(Context context, String username) {
        start(context, "validateUsernameAvailability", username);
    }

    /**
     * Nine strings at indexes 0 to 8. The validateAccountInfo case forwards them in exactly this
     * order, so inserting a parameter here shifts every later index there.
     */
    public static void startActionValidateAccountInfo(Context context, String username, String email, String password, String confirmPassword, String birthDate, String phoneNumber, String zipCode, String caregiverFirstName, String caregiverLastName) {
        start(context, "validateAccountInfo", username, email, password, confirmPassword, birthDate, phoneNumber, zipCode, caregiverFirstName, caregiverLastName);
    }

    /**
     * Thirteen strings at indexes 0 to 12, forwarded in the same order. The three questions come
     * before the three answers.
     */
    public static void startActionRegistrateBeneficiaryAccount(Context context, String birthDate, String phoneNumber, String zipCode, String username, String email, String password, String confirmPassword, String question1, String question2, String question3, String answer1, String answer2, String answer3) {
        start(context, "registrateBeneficiaryAccount", birthDate, phoneNumber, zipCode, username, email, password, confirmPassword, question1, question2, question3, answer1, answer2, answer3);
    }

    /**
     * Fifteen strings at indexes 0 to 14. Name and zip come first here, unlike the beneficiary
     * registration, and the case forwards them positionally.
     */
    public static void startActionRegistrateCaregiverAccount(Context context, String firstName, String lastName, String zipCode, String birthDate, String phoneNumber, String username, String email, String password, String confirmPassword, String question1, String question2, String question3, String answer1, String answer2, String answer3) {
        start(context, "registrateCaregiverAccount", firstName, lastName, zipCode, birthDate, phoneNumber, username, email, password, confirmPassword, question1, question2, question3, answer1, answer2, answer3);
    }

    /**
     * The answer string is at index 0 and the boxed question id at index 1. Swapping them would
     * fail the cast in the case.
     */
    public static void startActionCheckSecurityAnswer(Context context, String answer, int questionId) {
        start(context, "checkSecurityAnswer", answer, questionId);
    }

    public static void startActionChangeUserPassword(Context context, String username, String currentPassword, String newPassword, String confirmPassword) {
        start(context, "changeUserPassword", username, currentPassword, newPassword, confirmPassword);
    }

    public static void startActionGetUserProfileSecurityQuestions(Context context) {
        start(context, "getUserProfileSecurityQuestions");
    }

    /**
     * Three boxed ints at indexes 0 to 2 come first, then three strings at indexes 3 to 5. The
     * case reads them with integer then string to match.
     */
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

    /**
     * The order is birth date, zip, phone, and it is forwarded unchanged.
     */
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

    /**
     * Differs from startActionGetOTCBalance only in the letter case of the action string, which is
     * enough to reach a different case and handler.
     */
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

    /**
     * The order is member id, birth date, phone, zip, forwarded at indexes 0 to 3.
     */
    public static void startActionAddAffiliate(Context context, String memberId, String bornDate, String phoneNumber, String zipCode) {
        start(context, "addAffiliate", memberId, bornDate, phoneNumber, zipCode);
    }

    public static void startActionGetUnreadMessagesList(Context context) {
        start(context, "getUnreadMessagesList");
    }

    public static void startActionCreateNewEvent(Context context, String title, String description, String location, String dateTimeFrom, String dateTimeTo) {
        start(context, "createNewEvent", title, description, location, dateTimeFrom, dateTimeTo);
    }

    /**
     * eventId is prepended, so title to dateTimeTo sit one index later than in
     * startActionCreateNewEvent.
     */
    public static void startActionEditEvent(Context context, String eventId, String title, String description, String location, String dateTimeFrom, String dateTimeTo) {
        start(context, "editEvent", eventId, title, description, location, dateTimeFrom, dateTimeTo);
    }

    public static void startActionDeleteEvent(Context context, String eventId) {
        start(context, "deleteEvent", eventId);
    }

    /**
     * providerId is boxed to Integer and read back with integer(args, 0).
     */
    public static void startActionGetProviderDetail(Context context, int providerId) {
        start(context, "getProviderDetail", providerId);
    }

    /**
     * The six values are mixed types. The case reads index 2 with a direct Float cast and index 5
     * through answers, so every RateEncounterAnswer in the list has to serialize for the intent to
     * be delivered.
     */
    public static void startActionRateEncounter(Context context, String beneficiaryId, int encounterId, float starsRating, String comments, int encounterTypeId, ArrayList<RateEncounterAnswer> rateAnswers) {
        start(context, "rateEncounter", beneficiaryId, encounterId, starsRating, comments, encounterTypeId, rateAnswers);
    }

    /**
     * Has no beneficiary id, so every index is one lower than in startActionRateEncounter. It
     * still reaches ActionRateEncounterHandler.
     */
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
        // Drops null intents and foreign actions before the prefix is stripped. Without the prefix
        // check, substring below could cut a shorter action and throw.
        if (intent == null || intent.getAction() == null || !intent.getAction().startsWith(ACTION_PREFIX)) return;
        // The application context is used rather than the service itself, because the service
        // stops once its queue drains and the handlers created below keep this context.
        final Context context = getApplicationContext();
        // Always present for intents built by start. Any case that reads args would fail on a null
        // here.
        List<?> args = (List<?>) intent.getSerializableExtra(EXTRA_ARGS);
        // An action name with no case label falls through the switch and the intent is ignored
        // without any error.
        switch (intent.getAction().substring(ACTION_PREFIX.length())) {
            case "loginUser":
                // Both strings are cast back from indexes 0 and 1. The call goes on to loginUser
                // below.
                loginUser(context, string(args, 0), string(args, 1));
                break;
            case "clientAuthorization":
                RestApiManager.getClientAuthorization(context, new ActionClientAuthorizationHandler(context));
                break;
            case "userSecurityQuestion":
                RestApiManager.getSecurityQuestionByUser(context, new ActionGetUserSecurityQuestionHandler(context));
                break;
            case "registerDevice":
                RestApiManager.registerDeviceInFirebase(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), string(args, 4), new ActionRegisterDeviceFirebaseHandler(context));
                break;
            case "forgotUsername":
                RestApiManager.forgotUsername(context, string(args, 0), new ActionForgotUsernameHandler(context));
                break;
            case "forgotPassword":
                // No handler object is passed from here. Whatever answer this call produces is
                // handled inside RestApiManager.
                RestApiManager.forgotPassword(context, string(args, 0));
                break;
            case "getSecurityQuestions":
                RestApiManager.getSecurityQuestions(context, new ActionGetSecurityQuestionsHandler(context));
                break;
            case "convertIntoCaregiver":
                RestApiManager.convertIntoCaregiver(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), new ActionConvertIntoCaregiverHandler(context));
                break;
            case "getBenefitsPlan":
                // Like forgotPassword, this passes only the context and the id, with no handler.
                RestApiManager.getBenefitsPlan(context, string(args, 0));
                break;
            case "getStarsInformation":
                RestApiManager.getStarsInformation(context, string(args, 0), new ActionGetStarsInformationHandler(context));
                break;
            case "getNotificationsBeneficiary":
                RestApiManager.getNotificationsUnreadUncompletedBeneficiary(context, string(args, 0), new ActionGetNotificationsBeneficiaryHandler(context));
                break;
            case "getMyMembers":
                RestApiManager.getMyMembers(context, new ActionGetMyMembersHandler(context));
                break;
            case "getEventsList":
                RestApiManager.getEventsList(context, string(args, 0), string(args, 1), new ActionGetEventsListHandler(context));
                break;
            case "getPreventiveCare":
                RestApiManager.getPreventiveCare(context, string(args, 0));
                break;
            case "getEncounters":
                // Unlike getMemberEncounters just below, this case passes no handler.
                RestApiManager.getEncounters(context, string(args, 0), integer(args, 1));
                break;
            case "getMemberEncounters":
                RestApiManager.getMembersEncounters(context, string(args, 0), integer(args, 1), new ActionGetMemberEncountersHandler(context));
                break;
            case "getPcpMedications":
                RestApiManager.getPcpMedications(context, string(args, 0));
                break;
            case "getLabResultList":
                RestApiManager.getLabResultList(context, string(args, 0), new ActionGetLabResultListHandler(context));
                break;
            case "getLabResultDetail":
                RestApiManager.getLabResultDetail(context, string(args, 0), string(args, 1), new ActionGetLabResultDetailHandler(context));
                break;
            case "removeMessage":
                RestApiManager.deleteMessage(context, string(args, 0), new ActionRemoveMessageHandler(context));
                break;
            case "markMessageAsViewed":
                RestApiManager.markMessageAsRead(context, string(args, 0), new ActionMarkMessageAsViewedHandler(context));
                break;
            case "getMessagesList":
                RestApiManager.getMessagesList(context, integer(args, 0), integer(args, 1), new ActionGetMessagesListHandler(context));
                break;
            case "getPreAuth":
                RestApiManager.getPreAuth(context, string(args, 0), new ActionGetPreAuthHandler(context));
                break;
            case "getPCP":
                RestApiManager.getPCP(context, string(args, 0), new ActionGetPCPHandler(context));
                break;
            case "getOTCBalance":
                // Reached by "getOTCBalance". Compare with the "getOtcBalance" case further down,
                // which uses another handler.
                RestApiManager.getOTCBalance(context, string(args, 0), new ActionOTCBalanceHandler(context));
                break;
            case "submitOTCOrder":
                RestApiManager.submitOTCOrder(context, string(args, 0), string(args, 1), new ActionSubmitOTCOrderResponse(context));
                break;
            case "getOTCProvider":
                RestApiManager.getOTCProvider(context, string(args, 0), new ActionOTCProviderHandler(context));
                break;
            case "myExpensesSummary":
                RestApiManager.getMyExpensesSummary(context, string(args, 0), new ActionGetMyExpensesSummaryHandler(context));
                break;
            case "getEOBDocument":
                RestApiManager.getEOBDocument(context, string(args, 0), string(args, 1), new ActionGetEOBDocumentHandler(context));
                break;
            case "validateMemberId":
                RestApiManager.validateMemberId(context, string(args, 0), new ActionValidateMemberIdHandler(context));
                break;
            case "validateBeneficiaryInfo":
                RestApiManager.validateBeneficiaryInfo(context, string(args, 0), string(args, 1), string(args, 2), new ActionValidateBeneficiaryInfo(context));
                break;
            case "validateCaregiverInfo":
                RestApiManager.validateCaregiverInfo(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), new ActionValidateCaregiverInfoHandler(context));
                break;
            case "validateUsernameAvailability":
                RestApiManager.validateUsernameAvailability(context, string(args, 0), new ActionValidateUsernameAvailability(context));
                break;
            case "validateAccountInfo":
                // Indexes 0 to 8 must match the order stored by startActionValidateAccountInfo. A
                // mismatch does not fail, because every value is a String, and it silently sends
                // the fields in the wrong order.
                RestApiManager.validateAccountInfo(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), string(args, 4), string(args, 5), string(args, 6), string(args, 7), string(args, 8), new ActionValidateAccountInfoHandler(context));
                break;
            case "registrateBeneficiaryAccount":
                // With all thirteen values being strings, a reordering in the starter would go
                // unnoticed here, since no cast can catch it.
                RestApiManager.registrateBeneficiaryAccount(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), string(args, 4), string(args, 5), string(args, 6), string(args, 7), string(args, 8), string(args, 9), string(args, 10), string(args, 11), string(args, 12), new ActionRegistrateBeneficiaryHandler(context));
                break;
            case "registrateCaregiverAccount":
                RestApiManager.registrateCaregiverAccount(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), string(args, 4), string(args, 5), string(args, 6), string(args, 7), string(args, 8), string(args, 9), string(args, 10), string(args, 11), string(args, 12), string(args, 13), string(args, 14), new ActionRegisterCaregiverHandler(context));
                break;
            case "checkSecurityAnswer":
                RestApiManager.checkSecurityAnswer(context, string(args, 0), integer(args, 1), new ActionCheckSecurityAnswerHandler(context));
                break;
            case "changeUserPassword":
                RestApiManager.changeUserPassword(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), new ActionChangePasswordHandler(context));
                break;
            case "getUserProfileSecurityQuestions":
                RestApiManager.getUserProfileSecurityQuestions(context, new ActionGetUserProfileSecurityQuestionsHandler(context));
                break;
            case "changeSecurityQuestion":
                // The integer and string reads follow the starter's layout. A wrong index here
                // throws ClassCastException on the worker thread.
                RestApiManager.changeSecurityQuestion(context, integer(args, 0), integer(args, 1), integer(args, 2), string(args, 3), string(args, 4), string(args, 5), new ActionChangeSecurityQuestionHandler(context));
                break;
            case "getPersonalInformation":
                // The next five cases, up to inviteCaregivers, pass only the context and one
                // string, with no handler object.
                RestApiManager.getPersonalInformation(context, string(args, 0));
                break;
            case "getClinicalInformation":
                RestApiManager.getClinicalInformation(context, string(args, 0));
                break;
            case "getCardInformation":
                RestApiManager.getCardInformation(context, string(args, 0));
                break;
            case "getMyCaregivers":
                RestApiManager.getMyCaregivers(context, string(args, 0));
                break;
            case "inviteCaregivers":
                RestApiManager.inviteCaregivers(context, string(args, 0));
                break;
            case "removeCaregiver":
                RestApiManager.removeCaregiver(context, string(args, 0), new ActionRemoveCaregiverHandler(context));
                break;
            case "getCaregiverPersonalInformation":
                RestApiManager.getCaregiverPersonalInformation(context, new ActionGetCaregiverPersonalInformationHandler(context));
                break;
            case "convertIntoBeneficiary":
                RestApiManager.convertIntoBeneficiary(context, string(args, 0), string(args, 1), string(args, 2), new ActionConvertIntoBeneficiaryHandler(context));
                break;
            case "getCompletedActivities":
                RestApiManager.getCompletedActivities(context, string(args, 0), new ActionGetCompletedActivitiesHandler(context));
                break;
            case "getEncounter":
                RestApiManager.getEncounter(context, string(args, 0), new ActionGetEncounterHandler(context));
                break;
            case "getActivitiesList":
                RestApiManager.getActivitiesList(context, new ActionGetActivitiesListHandler(context));
                break;
            case "getRedeemedRewards":
                RestApiManager.getRedeemedRewards(context, string(args, 0), new ActionGetRedeemedRewardsHandler(context));
                break;
            case "getRewardsList":
                RestApiManager.getRewardsList(context, new ActionGetRewardsListHandler(context));
                break;
            case "getDedTracking":
                RestApiManager.getDedTracking(context, string(args, 0), new ActionGetDedTrackingHandler(context));
                break;
            case "getOtcBalance":
                // Reached by "getOtcBalance", which differs from "getOTCBalance" above only in
                // letter case, and uses ActionGetOTCBalanceHandler.
                RestApiManager.getOtcBalance(context, string(args, 0), new ActionGetOTCBalanceHandler(context));
                break;
            case "getPharmacyDedTrack":
                RestApiManager.getPharmacyDedTrack(context, string(args, 0), new ActionGetPharmacyDedTrackHandler(context));
                break;
            case "getVisionCoverage":
                RestApiManager.getVisionCoverage(context, string(args, 0), new ActionGetVisionCoverageHandler(context));
                break;
            case "getEOB":
                RestApiManager.getEOB(context, string(args, 0), new ActionGetEOBListHandler(context));
                break;
            case "getReimbursement":
                RestApiManager.getReimbursement(context, string(args, 0), new ActionGetReimbursementHandler(context));
                break;
            case "removeAffiliate":
                RestApiManager.removeAffiliate(context, string(args, 0), new ActionRemoveAffiliateHandler(context));
                break;
            case "addAffiliate":
                RestApiManager.addAffiliate(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), new ActionAddAffiliateHandler(context));
                break;
            case "getUnreadMessagesList":
                RestApiManager.getUnreadMessagesList(context, new ActionGetUnreadMessagesHandler(context));
                break;
            case "createNewEvent":
                RestApiManager.createNewEvent(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), string(args, 4), new ActionCreateEventHandler(context));
                break;
            case "editEvent":
                // Index 0 is the event id, so the event fields follow at indexes 1 to 5.
                RestApiManager.editEvent(context, string(args, 0), string(args, 1), string(args, 2), string(args, 3), string(args, 4), string(args, 5), new ActionEditEventHandler(context));
                break;
            case "deleteEvent":
                RestApiManager.deleteEvent(context, string(args, 0), new ActionDeleteEventHandler(context));
                break;
            case "getProviderDetail":
                RestApiManager.getProviderDetail(context, integer(args, 0), new ActionGetProviderDetailHandler(context));
                break;
            case "rateEncounter":
                // Index 2 is cast straight to Float because starsRating was autoboxed from a
                // float. Index 5 goes through the unchecked answers cast.
                RestApiManager.rateEncounter(context, string(args, 0), integer(args, 1), (Float) args.get(2), string(args, 3), integer(args, 4), answers(args, 5), new ActionRateEncounterHandler(context));
                break;
            case "rateMemberEncounter":
                // Both rating paths share ActionRateEncounterHandler. Here the float sits at index
                // 1 because there is no beneficiary id.
                RestApiManager.rateMemberEncounter(context, integer(args, 0), (Float) args.get(1), string(args, 2), integer(args, 3), new ActionRateEncounterHandler(context));
                break;
            case "getReferrals":
                RestApiManager.getReferrals(context, string(args, 0), new ActionGetReferralsHandler(context));
                break;
            case "submitCompletedActivity":
                RestApiManager.submitCompletedActivity(context, string(args, 0), string(args, 1), new ActionSubmitCompletedActivity(context));
                break;
        }
    }

    /** Password grant through RestAPIClient; the login handler stores the token and fetches the profile. */
    private static void loginUser(final Context context, String username, String password) {
        // Builds a RestAPIClient whose anonymous callback maps its three outcomes to
        // ActionLoginUserHandler. Each outcome creates its own handler with the captured context.
        new RestAPIClient(new RestApiClientInt<LoginResponse>() {
            @Override
            public void response(LoginResponse response) {
                // A successful response goes to processUserLoginResponse. The class comment says
                // that handler stores the token and fetches the profile.
                new ActionLoginUserHandler(context).processUserLoginResponse(response);
            }

            @Override
            public void failure() {
                // A failure with no response object is reported to the handler as status 500 with
                // both remaining arguments null.
                new ActionLoginUserHandler(context).onFailure(500, null, null);
            }

            @Override
            public void failure(LoginResponse response) {
                // A failure that still carries a LoginResponse is passed whole to
                // processLoginFail, so the handler can read the server's reply.
                new ActionLoginUserHandler(context).processLoginFail(response);
            }
        }, context).loginUser(username, password);
    }

    /**
     * Fails with IndexOutOfBoundsException when the starter stored fewer values, and with
     * ClassCastException when the slot holds a non-String. A null element comes back as null.
     */
    private static String string(List<?> args, int i) {
        return (String) args.get(i);
    }

    /**
     * Unboxes the stored Integer. A slot holding a Float or String throws ClassCastException
     * instead of converting.
     */
    private static int integer(List<?> args, int i) {
        return (Integer) args.get(i);
    }

    /**
     * The cast cannot check the element type, so a list of other objects would only fail later,
     * where RestApiManager reads an element.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<RateEncounterAnswer> answers(List<?> args, int i) {
        return (ArrayList<RateEncounterAnswer>) args.get(i);
    }
}
