/*
 * Holds the app's settings as a flat set of values that Gson fills from one JSON object, with one
 * field for each top-level key. Five environment prefixes (DEV, DEMO, BETA, PREPROD, PROD) each
 * get the same seven entries: client id, client secret, proxy URL, REST base URL, OAuth base URL,
 * API resource and API origin. Beside these sit a single shared proxy port and proxy switch, two
 * integer ids, and a long list of unprefixed API_ keys. Every environment's values are held at
 * once, and the class has no logic that picks one; callers choose a getter by its prefix. Gson
 * writes the fields directly by reflection, so the getters and setters are only the Java-side way
 * in and add no checks or conversions.
 */
package com.garnenix.membersapp.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigValues {

    @SerializedName("DEV_CLIENT_ID")
    @Expose
    private String DEV_CLIENT_ID;
    /**
     * The id and secret share the DEV prefix with DEV_PROXY_URL, DEV_REST_API_BASE_URL,
     * DEV_API_RESOURCE, DEV_API_ORIGIN and DEV_REST_API_OAUTH_BASE_URL, forming one environment's
     * set of seven. Another environment would need the same seven entries under its own prefix,
     * each with annotations and accessors, for the pattern to hold.
     */
    @SerializedName("DEV_CLIENT_SECRET")
    @Expose
    private String DEV_CLIENT_SECRET;
    /**
     * The id and secret pairs are declared in the order DEV, DEMO, BETA, PREPROD, PROD, while the
     * URL groups further down put BETA last. Declaration order has no effect on which JSON key
     * fills which field, because Gson matches by name alone.
     */
    @SerializedName("DEMO_CLIENT_ID")
    @Expose
    private String DEMO_CLIENT_ID;
    @SerializedName("DEMO_CLIENT_SECRET")
    @Expose
    private String DEMO_CLIENT_SECRET;
    @SerializedName("BETA_CLIENT_ID")
    @Expose
    private String BETA_CLIENT_ID;
    @SerializedName("BETA_CLIENT_SECRET")
    @Expose
    private String BETA_CLIENT_SECRET;
    @SerializedName("PREPROD_CLIENT_ID")
    @Expose
    private String PREPROD_CLIENT_ID;
    @SerializedName("PREPROD_CLIENT_SECRET")
    @Expose
    private String PREPROD_CLIENT_SECRET;
    @SerializedName("PROD_CLIENT_ID")
    @Expose
    private String PROD_CLIENT_ID;
    @SerializedName("PROD_CLIENT_SECRET")
    @Expose
    private String PROD_CLIENT_SECRET;
    /**
     * One port is shared by all five proxy URLs that follow. Because it is a String, Gson accepts
     * either 8080 or "8080" in the JSON, and both arrive here as the text "8080". Any conversion
     * to a number happens in the caller, which must also handle null when the key is missing.
     */
    @SerializedName("PROXY_PORT")
    @Expose
    private String PROXY_PORT;
    /**
     * The proxy URLs are kept as raw strings, with no parsing and no check that they are well
     * formed. This class does not decide how a URL is combined with PROXY_PORT, or whether it is
     * used given USE_PROXY.
     */
    @SerializedName("DEV_PROXY_URL")
    @Expose
    private String DEV_PROXY_URL;
    @SerializedName("DEMO_PROXY_URL")
    @Expose
    private String DEMO_PROXY_URL;
    @SerializedName("BETA_PROXY_URL")
    @Expose
    private String BETA_PROXY_URL;
    @SerializedName("PREPROD_PROXY_URL")
    @Expose
    private String PREPROD_PROXY_URL;
    @SerializedName("PROD_PROXY_URL")
    @Expose
    private String PROD_PROXY_URL;

    /**
     * From here down to API_VERSION the keys carry no environment prefix, so the class holds
     * exactly one value for each, whatever prefix a caller reads elsewhere. Switching environment
     * changes only which prefixed getters are read, never these. All of them are plain Strings
     * left null when their key is missing, and nothing here joins them to a base URL or checks
     * their form.
     */
    @SerializedName("API_EOB_DOC")
    @Expose
    private String API_EOB_DOC;
    @SerializedName("API_ACCOUNT_INFO_VALIDATION")
    @Expose
    private String API_ACCOUNT_INFO_VALIDATION;
    @SerializedName("API_BENEFICIARY_PERSONAL_INFO")
    @Expose
    private String API_BENEFICIARY_PERSONAL_INFO;
    @SerializedName("API_BENEFICIARY_CARD_INFO")
    @Expose
    private String API_BENEFICIARY_CARD_INFO;
    @SerializedName("API_BENEFICIARY_CAREGIVERS")
    @Expose
    private String API_BENEFICIARY_CAREGIVERS;
    @SerializedName("API_BENEFICIARY_CLINICAL_INFO")
    @Expose
    private String API_BENEFICIARY_CLINICAL_INFO;
    @SerializedName("API_BENEFICIARY_INFO_VALIDATION")
    @Expose
    private String API_BENEFICIARY_INFO_VALIDATION;
    @SerializedName("API_BENEFICIARY_INVITE_CAREGIVER")
    @Expose
    private String API_BENEFICIARY_INVITE_CAREGIVER;
    @SerializedName("API_BENEFICIARY_PCP")
    @Expose
    private String API_BENEFICIARY_PCP;
    @SerializedName("API_BENEFICIARY_PLAN_BENEFIT")
    @Expose
    private String API_BENEFICIARY_PLAN_BENEFIT;
    @SerializedName("API_BENEFICIARY_REMOVE_CAREGIVER")
    @Expose
    private String API_BENEFICIARY_REMOVE_CAREGIVER;
    @SerializedName("API_BENEFICIARY_STARS_INFO")
    @Expose
    private String API_BENEFICIARY_STARS_INFO;
    @SerializedName("API_CAREGIVER_ADD_BENEFICIARY")
    @Expose
    private String API_CAREGIVER_ADD_BENEFICIARY;
    @SerializedName("API_CAREGIVER_GET_BENEFICIARIES")
    @Expose
    private String API_CAREGIVER_GET_BENEFICIARIES;
    @SerializedName("API_CAREGIVER_INFO_VALIDATION")
    @Expose
    private String API_CAREGIVER_INFO_VALIDATION;
    @SerializedName("API_CAREGIVER_PERSONAL_INFO")
    @Expose
    private String API_CAREGIVER_PERSONAL_INFO;
    @SerializedName("API_CAREGIVER_REMOVE_BENEFICIARY")
    @Expose
    private String API_CAREGIVER_REMOVE_BENEFICIARY;
    @SerializedName("API_CHANGE_PASSWORD")
    @Expose
    private String API_CHANGE_PASSWORD;
    @SerializedName("API_CHANGE_SECURITY_QUESTION")
    @Expose
    private String API_CHANGE_SECURITY_QUESTION;
    @SerializedName("API_CREATE_BENEFICIARY_ACCOUNT")
    @Expose
    private String API_CREATE_BENEFICIARY_ACCOUNT;
    @SerializedName("API_CREATE_CAREGIVER_ACCOUNT")
    @Expose
    private String API_CREATE_CAREGIVER_ACCOUNT;
    @SerializedName("API_EVENT_EDIT")
    @Expose
    private String API_EVENT_EDIT;
    @SerializedName("API_EVENT_REMOVE")
    @Expose
    private String API_EVENT_REMOVE;
    @SerializedName("API_FIND_SECURITY_QUESTION")
    @Expose
    private String API_FIND_SECURITY_QUESTION;
    @SerializedName("API_LIST_SPECIALTIES")
    @Expose
    private String API_LIST_SPECIALTIES;
    @SerializedName("API_MEMBER_ID_VALIDATION")
    @Expose
    private String API_MEMBER_ID_VALIDATION;
    /**
     * Stored apart from the five *_REST_API_OAUTH_BASE_URL fields; the class keeps both kinds of
     * value but never combines them into one address.
     */
    @SerializedName("API_OAUTH_TOKEN")
    @Expose
    private String API_OAUTH_TOKEN;
    @SerializedName("API_OTC_CATALOG_BALANCE")
    @Expose
    private String API_OTC_CATALOG_BALANCE;
    @SerializedName("API_OTC_PROVIDER")
    @Expose
    private String API_OTC_PROVIDER;
    @SerializedName("API_OTC_SUBMIT_ORDER")
    @Expose
    private String API_OTC_SUBMIT_ORDER;
    @SerializedName("API_MY_EXPENSES_SUMMARY")
    @Expose
    private String API_MY_EXPENSES_SUMMARY;
    /**
     * Declared among the endpoint keys, but its getter and setter sit at the very end of the
     * class, outside the alphabetical run of accessors.
     */
    @SerializedName("API_SCOPE")
    @Expose
    private String API_SCOPE;
    @SerializedName("API_MESSAGES_LIST")
    @Expose
    private String API_MESSAGES_LIST;
    @SerializedName("API_MESSAGES_MARK_AS_READ")
    @Expose
    private String API_MESSAGES_MARK_AS_READ;
    @SerializedName("API_MESSAGES_DELETE_MESSAGE")
    @Expose
    private String API_MESSAGES_DELETE_MESSAGE;
    @SerializedName("API_MESSAGES_GET_UNREAD")
    @Expose
    private String API_MESSAGES_GET_UNREAD;
    @SerializedName("API_ANSWER_VALIDATION")
    @Expose
    private String API_ANSWER_VALIDATION;
    @SerializedName("API_PROVIDER_DETAIL")
    @Expose
    private String API_PROVIDER_DETAIL;
    @SerializedName("API_PCP_ENCOUNTERS")
    @Expose
    private String API_PCP_ENCOUNTERS;
    /**
     * API_ENCOUNTER and API_ENCOUNTERS are different JSON keys read into different fields. A JSON
     * file that supplies only one of them leaves the other null, and neither getter falls back to
     * the other.
     */
    @SerializedName("API_ENCOUNTER")
    @Expose
    private String API_ENCOUNTER;
    @SerializedName("API_ENCOUNTERS")
    @Expose
    private String API_ENCOUNTERS;
    /**
     * API_EOB and API_EOB_DOC, declared near the top, are likewise independent keys. Setting one,
     * from JSON or through a setter, leaves the other untouched.
     */
    @SerializedName("API_EOB")
    @Expose
    private String API_EOB;
    @SerializedName("API_COMPLETED_ACTIVITIES")
    @Expose
    private String API_COMPLETED_ACTIVITIES;
    @SerializedName("API_ADD_COMPLETED_ACTIVITY")
    @Expose
    private String API_ADD_COMPLETED_ACTIVITY;
    @SerializedName("API_REDEEMED_REWARDS")
    @Expose
    private String API_REDEEMED_REWARDS;
    @SerializedName("API_REFERRALS")
    @Expose
    private String API_REFERRALS;
    @SerializedName("API_REIMBURSEMENT")
    @Expose
    private String API_REIMBURSEMENT;
    @SerializedName("API_REWARDS_LIST")
    @Expose
    private String API_REWARDS_LIST;
    @SerializedName("API_LAB_RESULT_LIST")
    @Expose
    private String API_LAB_RESULT_LIST;
    @SerializedName("API_LAB_RESULT_DETAIL")
    @Expose
    private String API_LAB_RESULT_DETAIL;
    @SerializedName("API_PREAUTHS")
    @Expose
    private String API_PREAUTHS;
    /**
     * API_OTC_BALANCE and API_OTC_CATALOG_BALANCE are separate keys. Each needs its own entry in
     * the JSON to be non-null.
     */
    @SerializedName("API_OTC_BALANCE")
    @Expose
    private String API_OTC_BALANCE;
    @SerializedName("API_VISION_COVERAGE")
    @Expose
    private String API_VISION_COVERAGE;
    @SerializedName("API_SPECIALTY_PROVIDERS")
    @Expose
    private String API_SPECIALTY_PROVIDERS;
    @SerializedName("API_MOOP")
    @Expose
    private String API_MOOP;
    @SerializedName("API_PHARMACY_DED_TRACK")
    @Expose
    private String API_PHARMACY_DED_TRACK;
    @SerializedName("API_REGISTER_DEVICE_NOTIFICATIONS")
    @Expose
    private String API_REGISTER_DEVICE_NOTIFICATIONS;
    @SerializedName("API_NOTIFICATIONS_BENEFICIARY")
    @Expose
    private String API_NOTIFICATIONS_BENEFICIARY;
    @SerializedName("API_USERNAME_VALIDATION")
    @Expose
    private String API_USERNAME_VALIDATION;
    @SerializedName("API_RATE_ENCOUNTER")
    @Expose
    private String API_RATE_ENCOUNTER;
    @SerializedName("API_RATE_MEMBER_ENCOUNTER")
    @Expose
    private String API_RATE_MEMBER_ENCOUNTER;
    @SerializedName("API_SECURITY_QUESTIONS")
    @Expose
    private String API_SECURITY_QUESTIONS;
    @SerializedName("API_ACTIVITIES_LIST")
    @Expose
    private String API_ACTIVITIES_LIST;
    @SerializedName("API_PCP_MEDICATIONS")
    @Expose
    private String API_PCP_MEDICATIONS;
    @SerializedName("API_PREVENTIVE_CARE")
    @Expose
    private String API_PREVENTIVE_CARE;
    @SerializedName("API_CREATE_FORGOT_PASSWORD")
    @Expose
    private String API_CREATE_FORGOT_PASSWORD;
    @SerializedName("API_RECOVER_USERNAME")
    @Expose
    private String API_RECOVER_USERNAME;
    /**
     * API_CONVERT_O_BENEFICIARY and API_CONVERT_INTO_BENEFICIARY, like the two CAREGIVER keys
     * after them, are four separate JSON keys read into four separate fields. Nothing copies one
     * into another, so each key must be present in the JSON for its getter to return non-null.
     */
    @SerializedName("API_CONVERT_O_BENEFICIARY")
    @Expose
    private String API_CONVERT_O_BENEFICIARY;
    @SerializedName("API_CONVERT_INTO_BENEFICIARY")
    @Expose
    private String API_CONVERT_INTO_BENEFICIARY;
    @SerializedName("API_CONVERT_O_CAREGIVER")
    @Expose
    private String API_CONVERT_O_CAREGIVER;
    @SerializedName("API_CONVERT_INTO_CAREGIVER")
    @Expose
    private String API_CONVERT_INTO_CAREGIVER;
    @SerializedName("API_BASIC_PROFILE")
    @Expose
    private String API_BASIC_PROFILE;
    @SerializedName("API_GENERAL_SETTINGS")
    @Expose
    private String API_GENERAL_SETTINGS;
    @SerializedName("API_GET_USER_PROFILE_SECURITY_QUESTIONS")
    @Expose
    private String API_GET_USER_PROFILE_SECURITY_QUESTIONS;
    @SerializedName("API_EVENTS_LIST")
    @Expose
    private String API_EVENTS_LIST;
    @SerializedName("API_EVENTS_ADD")
    @Expose
    private String API_EVENTS_ADD;
    /**
     * Because this is a String, a version written as the JSON number 2 arrives as "2", one written
     * as 2.0 arrives as "2.0", and a quoted "2" stays "2". No normalising happens here.
     */
    @SerializedName("API_VERSION")
    @Expose
    private String API_VERSION;
    /**
     * The per-environment URL groups start here, in the order DEV, DEMO, PREPROD, PROD, BETA. Each
     * holds a REST base URL, an API resource, an API origin and an OAuth base URL. The two int ids
     * below happen to be declared inside the DEV group.
     */
    @SerializedName("DEV_REST_API_BASE_URL")
    @Expose
    private String DEV_REST_API_BASE_URL;
    @SerializedName("DEV_API_RESOURCE")
    @Expose
    private String DEV_API_RESOURCE;
    @SerializedName("DEV_API_ORIGIN")
    @Expose
    private String DEV_API_ORIGIN;
    /**
     * This is an int primitive rather than Integer, so a missing key, a JSON null and an explicit
     * 0 all leave it at 0 and cannot be told apart. Gson accepts a JSON number or a numeric string
     * such as "3". A value with a fraction such as 1.5, or one beyond the int range, makes parsing
     * fail with an exception instead of being truncated. With a default Gson, writing an instance
     * back out always includes this key, so a file that lacked it gains "LINE_OF_BUSINESS_ID":0 on
     * a round trip.
     */
    @SerializedName("LINE_OF_BUSINESS_ID")
    @Expose
    private int LINE_OF_BUSINESS_ID;
    /**
     * Follows the same int rules as LINE_OF_BUSINESS_ID. Neither name carries an environment
     * prefix, so each is a single value for all environments despite sitting inside the DEV group.
     */
    @SerializedName("APPLICATION_DOMAIN_ID")
    @Expose
    private int APPLICATION_DOMAIN_ID;
    /**
     * Closes the DEV group after the two shared ids. Each environment keeps its OAuth base URL
     * separate from its REST base URL, so the two can hold different hosts.
     */
    @SerializedName("DEV_REST_API_OAUTH_BASE_URL")
    @Expose
    private String DEV_REST_API_OAUTH_BASE_URL;
    @SerializedName("DEMO_REST_API_BASE_URL")
    @Expose
    private String DEMO_REST_API_BASE_URL;
    @SerializedName("DEMO_API_RESOURCE")
    @Expose
    private String DEMO_API_RESOURCE;
    @SerializedName("DEMO_API_ORIGIN")
    @Expose
    private String DEMO_API_ORIGIN;
    @SerializedName("DEMO_REST_API_OAUTH_BASE_URL")
    @Expose
    private String DEMO_REST_API_OAUTH_BASE_URL;
    @SerializedName("PREPROD_REST_API_BASE_URL")
    @Expose
    private String PREPROD_REST_API_BASE_URL;
    @SerializedName("PREPROD_API_RESOURCE")
    @Expose
    private String PREPROD_API_RESOURCE;
    @SerializedName("PREPROD_API_ORIGIN")
    @Expose
    private String PREPROD_API_ORIGIN;
    @SerializedName("PREPROD_REST_API_OAUTH_BASE_URL")
    @Expose
    private String PREPROD_REST_API_OAUTH_BASE_URL;
    @SerializedName("PROD_REST_API_BASE_URL")
    @Expose
    private String PROD_REST_API_BASE_URL;
    @SerializedName("PROD_API_RESOURCE")
    @Expose
    private String PROD_API_RESOURCE;
    @SerializedName("PROD_API_ORIGIN")
    @Expose
    private String PROD_API_ORIGIN;
    @SerializedName("PROD_REST_API_OAUTH_BASE_URL")
    @Expose
    private String PROD_REST_API_OAUTH_BASE_URL;
    /**
     * The BETA group comes last among the URL groups, although BETA is third in the client and
     * proxy groups. The grouping only aids reading, since Gson matches fields by key name alone.
     */
    @SerializedName("BETA_REST_API_BASE_URL")
    @Expose
    private String BETA_REST_API_BASE_URL;
    @SerializedName("BETA_API_RESOURCE")
    @Expose
    private String BETA_API_RESOURCE;
    @SerializedName("BETA_API_ORIGIN")
    @Expose
    private String BETA_API_ORIGIN;
    @SerializedName("BETA_REST_API_OAUTH_BASE_URL")
    @Expose
    private String BETA_REST_API_OAUTH_BASE_URL;
    /**
     * A primitive boolean, so a missing key or a JSON null leaves it false. Gson also accepts a
     * string here: "true" in any letter case reads as true, and any other string reads as false.
     * The flag sits beside the proxy URLs and port, but nothing in this class links them or clears
     * the URLs when the flag is false.
     */
    @SerializedName("USE_PROXY")
    @Expose
    private boolean USE_PROXY;

    /**
     * Accessors from here run alphabetically by field name rather than in declaration order,
     * except the two API_CONVERT_INTO pairs and API_SCOPE at the end. Each getter returns the
     * stored reference as is, null included. Each setter stores its argument unchecked, so a
     * setter can put null or an empty string where Gson would have put a URL.
     */
    public String getAPI_ACCOUNT_INFO_VALIDATION() {
        return API_ACCOUNT_INFO_VALIDATION;
    }

    /**
     * A setter changes only this instance. The fields are plain and unsynchronized, so under the
     * Java memory model a value set on one thread is not guaranteed to be seen by another without
     * outside synchronization.
     */
    public void setAPI_ACCOUNT_INFO_VALIDATION(String API_ACCOUNT_INFO_VALIDATION) {
        this.API_ACCOUNT_INFO_VALIDATION = API_ACCOUNT_INFO_VALIDATION;
    }

    public String getAPI_ACTIVITIES_LIST() {
        return API_ACTIVITIES_LIST;
    }

    public void setAPI_ACTIVITIES_LIST(String API_ACTIVITIES_LIST) {
        this.API_ACTIVITIES_LIST = API_ACTIVITIES_LIST;
    }

    public String getAPI_ADD_COMPLETED_ACTIVITY() {
        return API_ADD_COMPLETED_ACTIVITY;
    }

    public void setAPI_ADD_COMPLETED_ACTIVITY(String API_ADD_COMPLETED_ACTIVITY) {
        this.API_ADD_COMPLETED_ACTIVITY = API_ADD_COMPLETED_ACTIVITY;
    }

    public String getAPI_ANSWER_VALIDATION() {
        return API_ANSWER_VALIDATION;
    }

    public void setAPI_ANSWER_VALIDATION(String API_ANSWER_VALIDATION) {
        this.API_ANSWER_VALIDATION = API_ANSWER_VALIDATION;
    }

    public String getAPI_BASIC_PROFILE() {
        return API_BASIC_PROFILE;
    }

    public void setAPI_BASIC_PROFILE(String API_BASIC_PROFILE) {
        this.API_BASIC_PROFILE = API_BASIC_PROFILE;
    }

    public String getAPI_BENEFICIARY_CARD_INFO() {
        return API_BENEFICIARY_CARD_INFO;
    }

    public void setAPI_BENEFICIARY_CARD_INFO(String API_BENEFICIARY_CARD_INFO) {
        this.API_BENEFICIARY_CARD_INFO = API_BENEFICIARY_CARD_INFO;
    }

    public String getAPI_BENEFICIARY_CAREGIVERS() {
        return API_BENEFICIARY_CAREGIVERS;
    }

    public void setAPI_BENEFICIARY_CAREGIVERS(String API_BENEFICIARY_CAREGIVERS) {
        this.API_BENEFICIARY_CAREGIVERS = API_BENEFICIARY_CAREGIVERS;
    }

    public String getAPI_BENEFICIARY_CLINICAL_INFO() {
        return API_BENEFICIARY_CLINICAL_INFO;
    }

    public void setAPI_BENEFICIARY_CLINICAL_INFO(String API_BENEFICIARY_CLINICAL_INFO) {
        this.API_BENEFICIARY_CLINICAL_INFO = API_BENEFICIARY_CLINICAL_INFO;
    }

    public String getAPI_BENEFICIARY_INFO_VALIDATION() {
        return API_BENEFICIARY_INFO_VALIDATION;
    }

    public void setAPI_BENEFICIARY_INFO_VALIDATION(String API_BENEFICIARY_INFO_VALIDATION) {
        this.API_BENEFICIARY_INFO_VALIDATION = API_BENEFICIARY_INFO_VALIDATION;
    }

    public String getAPI_BENEFICIARY_INVITE_CAREGIVER() {
        return API_BENEFICIARY_INVITE_CAREGIVER;
    }

    public void setAPI_BENEFICIARY_INVITE_CAREGIVER(String API_BENEFICIARY_INVITE_CAREGIVER) {
        this.API_BENEFICIARY_INVITE_CAREGIVER = API_BENEFICIARY_INVITE_CAREGIVER;
    }

    public String getAPI_BENEFICIARY_PCP() {
        return API_BENEFICIARY_PCP;
    }

    public void setAPI_BENEFICIARY_PCP(String API_BENEFICIARY_PCP) {
        this.API_BENEFICIARY_PCP = API_BENEFICIARY_PCP;
    }

    public String getAPI_BENEFICIARY_PERSONAL_INFO() {
        return API_BENEFICIARY_PERSONAL_INFO;
    }

    public void setAPI_BENEFICIARY_PERSONAL_INFO(String API_BENEFICIARY_PERSONAL_INFO) {
        this.API_BENEFICIARY_PERSONAL_INFO = API_BENEFICIARY_PERSONAL_INFO;
    }

    public String getAPI_BENEFICIARY_PLAN_BENEFIT() {
        return API_BENEFICIARY_PLAN_BENEFIT;
    }

    public void setAPI_BENEFICIARY_PLAN_BENEFIT(String API_BENEFICIARY_PLAN_BENEFIT) {
        this.API_BENEFICIARY_PLAN_BENEFIT = API_BENEFICIARY_PLAN_BENEFIT;
    }

    public String getAPI_BENEFICIARY_REMOVE_CAREGIVER() {
        return API_BENEFICIARY_REMOVE_CAREGIVER;
    }

    public void setAPI_BENEFICIARY_REMOVE_CAREGIVER(String API_BENEFICIARY_REMOVE_CAREGIVER) {
        this.API_BENEFICIARY_REMOVE_CAREGIVER = API_BENEFICIARY_REMOVE_CAREGIVER;
    }

    public String getAPI_BENEFICIARY_STARS_INFO() {
        return API_BENEFICIARY_STARS_INFO;
    }

    public void setAPI_BENEFICIARY_STARS_INFO(String API_BENEFICIARY_STARS_INFO) {
        this.API_BENEFICIARY_STARS_INFO = API_BENEFICIARY_STARS_INFO;
    }

    public String getAPI_CAREGIVER_ADD_BENEFICIARY() {
        return API_CAREGIVER_ADD_BENEFICIARY;
    }

    public void setAPI_CAREGIVER_ADD_BENEFICIARY(String API_CAREGIVER_ADD_BENEFICIARY) {
        this.API_CAREGIVER_ADD_BENEFICIARY = API_CAREGIVER_ADD_BENEFICIARY;
    }

    public String getAPI_CAREGIVER_GET_BENEFICIARIES() {
        return API_CAREGIVER_GET_BENEFICIARIES;
    }

    public void setAPI_CAREGIVER_GET_BENEFICIARIES(String API_CAREGIVER_GET_BENEFICIARIES) {
        this.API_CAREGIVER_GET_BENEFICIARIES = API_CAREGIVER_GET_BENEFICIARIES;
    }

    public String getAPI_CAREGIVER_INFO_VALIDATION() {
        return API_CAREGIVER_INFO_VALIDATION;
    }

    public void setAPI_CAREGIVER_INFO_VALIDATION(String API_CAREGIVER_INFO_VALIDATION) {
        this.API_CAREGIVER_INFO_VALIDATION = API_CAREGIVER_INFO_VALIDATION;
    }

    public String getAPI_CAREGIVER_PERSONAL_INFO() {
        return API_CAREGIVER_PERSONAL_INFO;
    }

    public void setAPI_CAREGIVER_PERSONAL_INFO(String API_CAREGIVER_PERSONAL_INFO) {
        this.API_CAREGIVER_PERSONAL_INFO = API_CAREGIVER_PERSONAL_INFO;
    }

    public String getAPI_CAREGIVER_REMOVE_BENEFICIARY() {
        return API_CAREGIVER_REMOVE_BENEFICIARY;
    }

    public void setAPI_CAREGIVER_REMOVE_BENEFICIARY(String API_CAREGIVER_REMOVE_BENEFICIARY) {
        this.API_CAREGIVER_REMOVE_BENEFICIARY = API_CAREGIVER_REMOVE_BENEFICIARY;
    }

    public String getAPI_CHANGE_PASSWORD() {
        return API_CHANGE_PASSWORD;
    }

    public void setAPI_CHANGE_PASSWORD(String API_CHANGE_PASSWORD) {
        this.API_CHANGE_PASSWORD = API_CHANGE_PASSWORD;
    }

    public String getAPI_CHANGE_SECURITY_QUESTION() {
        return API_CHANGE_SECURITY_QUESTION;
    }

    public void setAPI_CHANGE_SECURITY_QUESTION(String API_CHANGE_SECURITY_QUESTION) {
        this.API_CHANGE_SECURITY_QUESTION = API_CHANGE_SECURITY_QUESTION;
    }

    public String getAPI_COMPLETED_ACTIVITIES() {
        return API_COMPLETED_ACTIVITIES;
    }

    public void setAPI_COMPLETED_ACTIVITIES(String API_COMPLETED_ACTIVITIES) {
        this.API_COMPLETED_ACTIVITIES = API_COMPLETED_ACTIVITIES;
    }

    /**
     * Returns only the API_CONVERT_O_BENEFICIARY value. It does not fall back to
     * API_CONVERT_INTO_BENEFICIARY when this one is null.
     */
    public String getAPI_CONVERT_O_BENEFICIARY() {
        return API_CONVERT_O_BENEFICIARY;
    }

    public void setAPI_CONVERT_O_BENEFICIARY(String API_CONVERT_O_BENEFICIARY) {
        this.API_CONVERT_O_BENEFICIARY = API_CONVERT_O_BENEFICIARY;
    }

    /**
     * Reads only API_CONVERT_O_CAREGIVER. Its API_CONVERT_INTO_CAREGIVER counterpart has its own
     * getter near the end of the class.
     */
    public String getAPI_CONVERT_O_CAREGIVER() {
        return API_CONVERT_O_CAREGIVER;
    }

    public void setAPI_CONVERT_O_CAREGIVER(String API_CONVERT_O_CAREGIVER) {
        this.API_CONVERT_O_CAREGIVER = API_CONVERT_O_CAREGIVER;
    }

    public String getAPI_CREATE_BENEFICIARY_ACCOUNT() {
        return API_CREATE_BENEFICIARY_ACCOUNT;
    }

    public void setAPI_CREATE_BENEFICIARY_ACCOUNT(String API_CREATE_BENEFICIARY_ACCOUNT) {
        this.API_CREATE_BENEFICIARY_ACCOUNT = API_CREATE_BENEFICIARY_ACCOUNT;
    }

    public String getAPI_CREATE_CAREGIVER_ACCOUNT() {
        return API_CREATE_CAREGIVER_ACCOUNT;
    }

    public void setAPI_CREATE_CAREGIVER_ACCOUNT(String API_CREATE_CAREGIVER_ACCOUNT) {
        this.API_CREATE_CAREGIVER_ACCOUNT = API_CREATE_CAREGIVER_ACCOUNT;
    }

    public String getAPI_CREATE_FORGOT_PASSWORD() {
        return API_CREATE_FORGOT_PASSWORD;
    }

    public void setAPI_CREATE_FORGOT_PASSWORD(String API_CREATE_FORGOT_PASSWORD) {
        this.API_CREATE_FORGOT_PASSWORD = API_CREATE_FORGOT_PASSWORD;
    }

    /**
     * Returns the singular key's value. getAPI_ENCOUNTERS below reads a separate field that may
     * hold a different string or be null.
     */
    public String getAPI_ENCOUNTER() {
        return API_ENCOUNTER;
    }

    public void setAPI_ENCOUNTER(String API_ENCOUNTER) {
        this.API_ENCOUNTER = API_ENCOUNTER;
    }

    public String getAPI_ENCOUNTERS() {
        return API_ENCOUNTERS;
    }

    public void setAPI_ENCOUNTERS(String API_ENCOUNTERS) {
        this.API_ENCOUNTERS = API_ENCOUNTERS;
    }

    /**
     * Reads API_EOB alone; getAPI_EOB_DOC right after it returns the separate API_EOB_DOC field.
     */
    public String getAPI_EOB() {
        return API_EOB;
    }

    public void setAPI_EOB(String API_EOB) {
        this.API_EOB = API_EOB;
    }

    public String getAPI_EOB_DOC() {
        return API_EOB_DOC;
    }

    public void setAPI_EOB_DOC(String API_EOB_DOC) {
        this.API_EOB_DOC = API_EOB_DOC;
    }

    public String getAPI_EVENTS_ADD() {
        return API_EVENTS_ADD;
    }

    public void setAPI_EVENTS_ADD(String API_EVENTS_ADD) {
        this.API_EVENTS_ADD = API_EVENTS_ADD;
    }

    public String getAPI_EVENTS_LIST() {
        return API_EVENTS_LIST;
    }

    public void setAPI_EVENTS_LIST(String API_EVENTS_LIST) {
        this.API_EVENTS_LIST = API_EVENTS_LIST;
    }

    public String getAPI_EVENT_EDIT() {
        return API_EVENT_EDIT;
    }

    public void setAPI_EVENT_EDIT(String API_EVENT_EDIT) {
        this.API_EVENT_EDIT = API_EVENT_EDIT;
    }

    public String getAPI_EVENT_REMOVE() {
        return API_EVENT_REMOVE;
    }

    public void setAPI_EVENT_REMOVE(String API_EVENT_REMOVE) {
        this.API_EVENT_REMOVE = API_EVENT_REMOVE;
    }

    public String getAPI_FIND_SECURITY_QUESTION() {
        return API_FIND_SECURITY_QUESTION;
    }

    public void setAPI_FIND_SECURITY_QUESTION(String API_FIND_SECURITY_QUESTION) {
        this.API_FIND_SECURITY_QUESTION = API_FIND_SECURITY_QUESTION;
    }

    public String getAPI_GENERAL_SETTINGS() {
        return API_GENERAL_SETTINGS;
    }

    public void setAPI_GENERAL_SETTINGS(String API_GENERAL_SETTINGS) {
        this.API_GENERAL_SETTINGS = API_GENERAL_SETTINGS;
    }

    public String getAPI_GET_USER_PROFILE_SECURITY_QUESTIONS() {
        return API_GET_USER_PROFILE_SECURITY_QUESTIONS;
    }

    public void setAPI_GET_USER_PROFILE_SECURITY_QUESTIONS(String API_GET_USER_PROFILE_SECURITY_QUESTIONS) {
        this.API_GET_USER_PROFILE_SECURITY_QUESTIONS = API_GET_USER_PROFILE_SECURITY_QUESTIONS;
    }

    public String getAPI_LAB_RESULT_DETAIL() {
        return API_LAB_RESULT_DETAIL;
    }

    public void setAPI_LAB_RESULT_DETAIL(String API_LAB_RESULT_DETAIL) {
        this.API_LAB_RESULT_DETAIL = API_LAB_RESULT_DETAIL;
    }

    public String getAPI_LAB_RESULT_LIST() {
        return API_LAB_RESULT_LIST;
    }

    public void setAPI_LAB_RESULT_LIST(String API_LAB_RESULT_LIST) {
        this.API_LAB_RESULT_LIST = API_LAB_RESULT_LIST;
    }

    public String getAPI_LIST_SPECIALTIES() {
        return API_LIST_SPECIALTIES;
    }

    public void setAPI_LIST_SPECIALTIES(String API_LIST_SPECIALTIES) {
        this.API_LIST_SPECIALTIES = API_LIST_SPECIALTIES;
    }

    public String getAPI_MEMBER_ID_VALIDATION() {
        return API_MEMBER_ID_VALIDATION;
    }

    public void setAPI_MEMBER_ID_VALIDATION(String API_MEMBER_ID_VALIDATION) {
        this.API_MEMBER_ID_VALIDATION = API_MEMBER_ID_VALIDATION;
    }

    public String getAPI_MESSAGES_DELETE_MESSAGE() {
        return API_MESSAGES_DELETE_MESSAGE;
    }

    public void setAPI_MESSAGES_DELETE_MESSAGE(String API_MESSAGES_DELETE_MESSAGE) {
        this.API_MESSAGES_DELETE_MESSAGE = API_MESSAGES_DELETE_MESSAGE;
    }

    public String getAPI_MESSAGES_GET_UNREAD() {
        return API_MESSAGES_GET_UNREAD;
    }

    public void setAPI_MESSAGES_GET_UNREAD(String API_MESSAGES_GET_UNREAD) {
        this.API_MESSAGES_GET_UNREAD = API_MESSAGES_GET_UNREAD;
    }

    public String getAPI_MESSAGES_LIST() {
        return API_MESSAGES_LIST;
    }

    public void setAPI_MESSAGES_LIST(String API_MESSAGES_LIST) {
        this.API_MESSAGES_LIST = API_MESSAGES_LIST;
    }

    public String getAPI_MESSAGES_MARK_AS_READ() {
        return API_MESSAGES_MARK_AS_READ;
    }

    public void setAPI_MESSAGES_MARK_AS_READ(String API_MESSAGES_MARK_AS_READ) {
        this.API_MESSAGES_MARK_AS_READ = API_MESSAGES_MARK_AS_READ;
    }

    public String getAPI_MOOP() {
        return API_MOOP;
    }

    public void setAPI_MOOP(String API_MOOP) {
        this.API_MOOP = API_MOOP;
    }

    public String getAPI_MY_EXPENSES_SUMMARY() {
        return API_MY_EXPENSES_SUMMARY;
    }

    public void setAPI_MY_EXPENSES_SUMMARY(String API_MY_EXPENSES_SUMMARY) {
        this.API_MY_EXPENSES_SUMMARY = API_MY_EXPENSES_SUMMARY;
    }

    public String getAPI_NOTIFICATIONS_BENEFICIARY() {
        return API_NOTIFICATIONS_BENEFICIARY;
    }

    public void setAPI_NOTIFICATIONS_BENEFICIARY(String API_NOTIFICATIONS_BENEFICIARY) {
        this.API_NOTIFICATIONS_BENEFICIARY = API_NOTIFICATIONS_BENEFICIARY;
    }

    /**
     * Returns only the endpoint key. The matching base URL comes from whichever
     * *_REST_API_OAUTH_BASE_URL getter the caller picks.
     */
    public String getAPI_OAUTH_TOKEN() {
        return API_OAUTH_TOKEN;
    }

    public void setAPI_OAUTH_TOKEN(String API_OAUTH_TOKEN) {
        this.API_OAUTH_TOKEN = API_OAUTH_TOKEN;
    }

    public String getAPI_OTC_BALANCE() {
        return API_OTC_BALANCE;
    }

    public void setAPI_OTC_BALANCE(String API_OTC_BALANCE) {
        this.API_OTC_BALANCE = API_OTC_BALANCE;
    }

    public String getAPI_OTC_CATALOG_BALANCE() {
        return API_OTC_CATALOG_BALANCE;
    }

    public void setAPI_OTC_CATALOG_BALANCE(String API_OTC_CATALOG_BALANCE) {
        this.API_OTC_CATALOG_BALANCE = API_OTC_CATALOG_BALANCE;
    }

    public String getAPI_OTC_PROVIDER() {
        return API_OTC_PROVIDER;
    }

    public void setAPI_OTC_PROVIDER(String API_OTC_PROVIDER) {
        this.API_OTC_PROVIDER = API_OTC_PROVIDER;
    }

    public String getAPI_OTC_SUBMIT_ORDER() {
        return API_OTC_SUBMIT_ORDER;
    }

    public void setAPI_OTC_SUBMIT_ORDER(String API_OTC_SUBMIT_ORDER) {
        this.API_OTC_SUBMIT_ORDER = API_OTC_SUBMIT_ORDER;
    }

    public String getAPI_PCP_ENCOUNTERS() {
        return API_PCP_ENCOUNTERS;
    }

    public void setAPI_PCP_ENCOUNTERS(String API_PCP_ENCOUNTERS) {
        this.API_PCP_ENCOUNTERS = API_PCP_ENCOUNTERS;
    }

    public String getAPI_PCP_MEDICATIONS() {
        return API_PCP_MEDICATIONS;
    }

    public void setAPI_PCP_MEDICATIONS(String API_PCP_MEDICATIONS) {
        this.API_PCP_MEDICATIONS = API_PCP_MEDICATIONS;
    }

    public String getAPI_PHARMACY_DED_TRACK() {
        return API_PHARMACY_DED_TRACK;
    }

    public void setAPI_PHARMACY_DED_TRACK(String API_PHARMACY_DED_TRACK) {
        this.API_PHARMACY_DED_TRACK = API_PHARMACY_DED_TRACK;
    }

    public String getAPI_PREAUTHS() {
        return API_PREAUTHS;
    }

    public void setAPI_PREAUTHS(String API_PREAUTHS) {
        this.API_PREAUTHS = API_PREAUTHS;
    }

    public String getAPI_PREVENTIVE_CARE() {
        return API_PREVENTIVE_CARE;
    }

    public void setAPI_PREVENTIVE_CARE(String API_PREVENTIVE_CARE) {
        this.API_PREVENTIVE_CARE = API_PREVENTIVE_CARE;
    }

    public String getAPI_PROVIDER_DETAIL() {
        return API_PROVIDER_DETAIL;
    }

    public void setAPI_PROVIDER_DETAIL(String API_PROVIDER_DETAIL) {
        this.API_PROVIDER_DETAIL = API_PROVIDER_DETAIL;
    }

    public String getAPI_RATE_ENCOUNTER() {
        return API_RATE_ENCOUNTER;
    }

    public void setAPI_RATE_ENCOUNTER(String API_RATE_ENCOUNTER) {
        this.API_RATE_ENCOUNTER = API_RATE_ENCOUNTER;
    }

    public String getAPI_RATE_MEMBER_ENCOUNTER() {
        return API_RATE_MEMBER_ENCOUNTER;
    }

    public void setAPI_RATE_MEMBER_ENCOUNTER(String API_RATE_MEMBER_ENCOUNTER) {
        this.API_RATE_MEMBER_ENCOUNTER = API_RATE_MEMBER_ENCOUNTER;
    }

    public String getAPI_RECOVER_USERNAME() {
        return API_RECOVER_USERNAME;
    }

    public void setAPI_RECOVER_USERNAME(String API_RECOVER_USERNAME) {
        this.API_RECOVER_USERNAME = API_RECOVER_USERNAME;
    }

    public String getAPI_REDEEMED_REWARDS() {
        return API_REDEEMED_REWARDS;
    }

    public void setAPI_REDEEMED_REWARDS(String API_REDEEMED_REWARDS) {
        this.API_REDEEMED_REWARDS = API_REDEEMED_REWARDS;
    }

    public String getAPI_REFERRALS() {
        return API_REFERRALS;
    }

    public void setAPI_REFERRALS(String API_REFERRALS) {
        this.API_REFERRALS = API_REFERRALS;
    }

    public String getAPI_REGISTER_DEVICE_NOTIFICATIONS() {
        return API_REGISTER_DEVICE_NOTIFICATIONS;
    }

    public void setAPI_REGISTER_DEVICE_NOTIFICATIONS(String API_REGISTER_DEVICE_NOTIFICATIONS) {
        this.API_REGISTER_DEVICE_NOTIFICATIONS = API_REGISTER_DEVICE_NOTIFICATIONS;
    }

    public String getAPI_REIMBURSEMENT() {
        return API_REIMBURSEMENT;
    }

    public void setAPI_REIMBURSEMENT(String API_REIMBURSEMENT) {
        this.API_REIMBURSEMENT = API_REIMBURSEMENT;
    }

    public String getAPI_REWARDS_LIST() {
        return API_REWARDS_LIST;
    }

    public void setAPI_REWARDS_LIST(String API_REWARDS_LIST) {
        this.API_REWARDS_LIST = API_REWARDS_LIST;
    }

    public String getAPI_SECURITY_QUESTIONS() {
        return API_SECURITY_QUESTIONS;
    }

    public void setAPI_SECURITY_QUESTIONS(String API_SECURITY_QUESTIONS) {
        this.API_SECURITY_QUESTIONS = API_SECURITY_QUESTIONS;
    }

    public String getAPI_SPECIALTY_PROVIDERS() {
        return API_SPECIALTY_PROVIDERS;
    }

    public void setAPI_SPECIALTY_PROVIDERS(String API_SPECIALTY_PROVIDERS) {
        this.API_SPECIALTY_PROVIDERS = API_SPECIALTY_PROVIDERS;
    }

    public String getAPI_USERNAME_VALIDATION() {
        return API_USERNAME_VALIDATION;
    }

    public void setAPI_USERNAME_VALIDATION(String API_USERNAME_VALIDATION) {
        this.API_USERNAME_VALIDATION = API_USERNAME_VALIDATION;
    }

    /**
     * Callers receive a String, so comparing versions with String.compareTo orders "10" before
     * "9". A numeric comparison needs parsing first, and parsing "2.0" with Integer.parseInt
     * throws NumberFormatException.
     */
    public String getAPI_VERSION() {
        return API_VERSION;
    }

    public void setAPI_VERSION(String API_VERSION) {
        this.API_VERSION = API_VERSION;
    }

    public String getAPI_VISION_COVERAGE() {
        return API_VISION_COVERAGE;
    }

    public void setAPI_VISION_COVERAGE(String API_VISION_COVERAGE) {
        this.API_VISION_COVERAGE = API_VISION_COVERAGE;
    }

    /**
     * Returns 0 both when the key was missing and when the JSON held 0. A check for "not
     * configured" against 0 therefore also matches a real id of 0.
     */
    public int getAPPLICATION_DOMAIN_ID() {
        return APPLICATION_DOMAIN_ID;
    }

    public void setAPPLICATION_DOMAIN_ID(int APPLICATION_DOMAIN_ID) {
        this.APPLICATION_DOMAIN_ID = APPLICATION_DOMAIN_ID;
    }

    /**
     * The per-environment accessors come in alphabetical blocks: BETA, DEMO, DEV, PREPROD, PROD.
     * Each block lists API_ORIGIN, API_RESOURCE, CLIENT_ID, CLIENT_SECRET, PROXY_URL,
     * REST_API_BASE_URL and REST_API_OAUTH_BASE_URL. Each getter reads only its own prefix and
     * never falls back to another environment when its field is null.
     */
    public String getBETA_API_ORIGIN() {
        return BETA_API_ORIGIN;
    }

    public void setBETA_API_ORIGIN(String BETA_API_ORIGIN) {
        this.BETA_API_ORIGIN = BETA_API_ORIGIN;
    }

    public String getBETA_API_RESOURCE() {
        return BETA_API_RESOURCE;
    }

    public void setBETA_API_RESOURCE(String BETA_API_RESOURCE) {
        this.BETA_API_RESOURCE = BETA_API_RESOURCE;
    }

    public String getBETA_CLIENT_ID() {
        return BETA_CLIENT_ID;
    }

    public void setBETA_CLIENT_ID(String BETA_CLIENT_ID) {
        this.BETA_CLIENT_ID = BETA_CLIENT_ID;
    }

    /**
     * Returns the stored String reference. Strings are immutable, so a caller cannot alter the
     * held secret through the returned value; only the setter replaces it.
     */
    public String getBETA_CLIENT_SECRET() {
        return BETA_CLIENT_SECRET;
    }

    public void setBETA_CLIENT_SECRET(String BETA_CLIENT_SECRET) {
        this.BETA_CLIENT_SECRET = BETA_CLIENT_SECRET;
    }

    public String getBETA_PROXY_URL() {
        return BETA_PROXY_URL;
    }

    public void setBETA_PROXY_URL(String BETA_PROXY_URL) {
        this.BETA_PROXY_URL = BETA_PROXY_URL;
    }

    public String getBETA_REST_API_BASE_URL() {
        return BETA_REST_API_BASE_URL;
    }

    public void setBETA_REST_API_BASE_URL(String BETA_REST_API_BASE_URL) {
        this.BETA_REST_API_BASE_URL = BETA_REST_API_BASE_URL;
    }

    public String getBETA_REST_API_OAUTH_BASE_URL() {
        return BETA_REST_API_OAUTH_BASE_URL;
    }

    public void setBETA_REST_API_OAUTH_BASE_URL(String BETA_REST_API_OAUTH_BASE_URL) {
        this.BETA_REST_API_OAUTH_BASE_URL = BETA_REST_API_OAUTH_BASE_URL;
    }

    /**
     * The DEMO block mirrors BETA's seven accessors. A JSON file that names only other prefixes
     * leaves every getter here returning null.
     */
    public String getDEMO_API_ORIGIN() {
        return DEMO_API_ORIGIN;
    }

    public void setDEMO_API_ORIGIN(String DEMO_API_ORIGIN) {
        this.DEMO_API_ORIGIN = DEMO_API_ORIGIN;
    }

    public String getDEMO_API_RESOURCE() {
        return DEMO_API_RESOURCE;
    }

    public void setDEMO_API_RESOURCE(String DEMO_API_RESOURCE) {
        this.DEMO_API_RESOURCE = DEMO_API_RESOURCE;
    }

    public String getDEMO_CLIENT_ID() {
        return DEMO_CLIENT_ID;
    }

    public void setDEMO_CLIENT_ID(String DEMO_CLIENT_ID) {
        this.DEMO_CLIENT_ID = DEMO_CLIENT_ID;
    }

    public String getDEMO_CLIENT_SECRET() {
        return DEMO_CLIENT_SECRET;
    }

    public void setDEMO_CLIENT_SECRET(String DEMO_CLIENT_SECRET) {
        this.DEMO_CLIENT_SECRET = DEMO_CLIENT_SECRET;
    }

    public String getDEMO_PROXY_URL() {
        return DEMO_PROXY_URL;
    }

    public void setDEMO_PROXY_URL(String DEMO_PROXY_URL) {
        this.DEMO_PROXY_URL = DEMO_PROXY_URL;
    }

    public String getDEMO_REST_API_BASE_URL() {
        return DEMO_REST_API_BASE_URL;
    }

    public void setDEMO_REST_API_BASE_URL(String DEMO_REST_API_BASE_URL) {
        this.DEMO_REST_API_BASE_URL = DEMO_REST_API_BASE_URL;
    }

    public String getDEMO_REST_API_OAUTH_BASE_URL() {
        return DEMO_REST_API_OAUTH_BASE_URL;
    }

    public void setDEMO_REST_API_OAUTH_BASE_URL(String DEMO_REST_API_OAUTH_BASE_URL) {
        this.DEMO_REST_API_OAUTH_BASE_URL = DEMO_REST_API_OAUTH_BASE_URL;
    }

    /**
     * The DEV block reads the DEV_ keys only. DEV_API_ORIGIN and DEV_API_RESOURCE are separate
     * from DEV_REST_API_BASE_URL, and nothing here joins them into one value.
     */
    public String getDEV_API_ORIGIN() {
        return DEV_API_ORIGIN;
    }

    public void setDEV_API_ORIGIN(String DEV_API_ORIGIN) {
        this.DEV_API_ORIGIN = DEV_API_ORIGIN;
    }

    public String getDEV_API_RESOURCE() {
        return DEV_API_RESOURCE;
    }

    public void setDEV_API_RESOURCE(String DEV_API_RESOURCE) {
        this.DEV_API_RESOURCE = DEV_API_RESOURCE;
    }

    public String getDEV_CLIENT_ID() {
        return DEV_CLIENT_ID;
    }

    public void setDEV_CLIENT_ID(String DEV_CLIENT_ID) {
        this.DEV_CLIENT_ID = DEV_CLIENT_ID;
    }

    public String getDEV_CLIENT_SECRET() {
        return DEV_CLIENT_SECRET;
    }

    public void setDEV_CLIENT_SECRET(String DEV_CLIENT_SECRET) {
        this.DEV_CLIENT_SECRET = DEV_CLIENT_SECRET;
    }

    public String getDEV_PROXY_URL() {
        return DEV_PROXY_URL;
    }

    public void setDEV_PROXY_URL(String DEV_PROXY_URL) {
        this.DEV_PROXY_URL = DEV_PROXY_URL;
    }

    public String getDEV_REST_API_BASE_URL() {
        return DEV_REST_API_BASE_URL;
    }

    public void setDEV_REST_API_BASE_URL(String DEV_REST_API_BASE_URL) {
        this.DEV_REST_API_BASE_URL = DEV_REST_API_BASE_URL;
    }

    public String getDEV_REST_API_OAUTH_BASE_URL() {
        return DEV_REST_API_OAUTH_BASE_URL;
    }

    public void setDEV_REST_API_OAUTH_BASE_URL(String DEV_REST_API_OAUTH_BASE_URL) {
        this.DEV_REST_API_OAUTH_BASE_URL = DEV_REST_API_OAUTH_BASE_URL;
    }

    /**
     * Sits between the DEV and PREPROD accessors only because of alphabetical order; the value is
     * not tied to the DEV prefix.
     */
    public int getLINE_OF_BUSINESS_ID() {
        return LINE_OF_BUSINESS_ID;
    }

    public void setLINE_OF_BUSINESS_ID(int LINE_OF_BUSINESS_ID) {
        this.LINE_OF_BUSINESS_ID = LINE_OF_BUSINESS_ID;
    }

    /**
     * PREPROD and PROD are separate prefixes. PREPROD_ keys never feed the PROD_ getters, and a
     * JSON file that names only PROD_ keys leaves every PREPROD getter returning null.
     */
    public String getPREPROD_API_ORIGIN() {
        return PREPROD_API_ORIGIN;
    }

    public void setPREPROD_API_ORIGIN(String PREPROD_API_ORIGIN) {
        this.PREPROD_API_ORIGIN = PREPROD_API_ORIGIN;
    }

    public String getPREPROD_API_RESOURCE() {
        return PREPROD_API_RESOURCE;
    }

    public void setPREPROD_API_RESOURCE(String PREPROD_API_RESOURCE) {
        this.PREPROD_API_RESOURCE = PREPROD_API_RESOURCE;
    }

    public String getPREPROD_CLIENT_ID() {
        return PREPROD_CLIENT_ID;
    }

    public void setPREPROD_CLIENT_ID(String PREPROD_CLIENT_ID) {
        this.PREPROD_CLIENT_ID = PREPROD_CLIENT_ID;
    }

    public String getPREPROD_CLIENT_SECRET() {
        return PREPROD_CLIENT_SECRET;
    }

    public void setPREPROD_CLIENT_SECRET(String PREPROD_CLIENT_SECRET) {
        this.PREPROD_CLIENT_SECRET = PREPROD_CLIENT_SECRET;
    }

    public String getPREPROD_PROXY_URL() {
        return PREPROD_PROXY_URL;
    }

    public void setPREPROD_PROXY_URL(String PREPROD_PROXY_URL) {
        this.PREPROD_PROXY_URL = PREPROD_PROXY_URL;
    }

    public String getPREPROD_REST_API_BASE_URL() {
        return PREPROD_REST_API_BASE_URL;
    }

    public void setPREPROD_REST_API_BASE_URL(String PREPROD_REST_API_BASE_URL) {
        this.PREPROD_REST_API_BASE_URL = PREPROD_REST_API_BASE_URL;
    }

    public String getPREPROD_REST_API_OAUTH_BASE_URL() {
        return PREPROD_REST_API_OAUTH_BASE_URL;
    }

    public void setPREPROD_REST_API_OAUTH_BASE_URL(String PREPROD_REST_API_OAUTH_BASE_URL) {
        this.PREPROD_REST_API_OAUTH_BASE_URL = PREPROD_REST_API_OAUTH_BASE_URL;
    }

    /**
     * The PROD block has the same seven accessors as the others and reads only PROD_ keys.
     * Changing a PROD value through a setter leaves every other environment's copy as it was.
     */
    public String getPROD_API_ORIGIN() {
        return PROD_API_ORIGIN;
    }

    public void setPROD_API_ORIGIN(String PROD_API_ORIGIN) {
        this.PROD_API_ORIGIN = PROD_API_ORIGIN;
    }

    public String getPROD_API_RESOURCE() {
        return PROD_API_RESOURCE;
    }

    public void setPROD_API_RESOURCE(String PROD_API_RESOURCE) {
        this.PROD_API_RESOURCE = PROD_API_RESOURCE;
    }

    public String getPROD_CLIENT_ID() {
        return PROD_CLIENT_ID;
    }

    public void setPROD_CLIENT_ID(String PROD_CLIENT_ID) {
        this.PROD_CLIENT_ID = PROD_CLIENT_ID;
    }

    public String getPROD_CLIENT_SECRET() {
        return PROD_CLIENT_SECRET;
    }

    public void setPROD_CLIENT_SECRET(String PROD_CLIENT_SECRET) {
        this.PROD_CLIENT_SECRET = PROD_CLIENT_SECRET;
    }

    public String getPROD_PROXY_URL() {
        return PROD_PROXY_URL;
    }

    public void setPROD_PROXY_URL(String PROD_PROXY_URL) {
        this.PROD_PROXY_URL = PROD_PROXY_URL;
    }

    public String getPROD_REST_API_BASE_URL() {
        return PROD_REST_API_BASE_URL;
    }

    public void setPROD_REST_API_BASE_URL(String PROD_REST_API_BASE_URL) {
        this.PROD_REST_API_BASE_URL = PROD_REST_API_BASE_URL;
    }

    public String getPROD_REST_API_OAUTH_BASE_URL() {
        return PROD_REST_API_OAUTH_BASE_URL;
    }

    public void setPROD_REST_API_OAUTH_BASE_URL(String PROD_REST_API_OAUTH_BASE_URL) {
        this.PROD_REST_API_OAUTH_BASE_URL = PROD_REST_API_OAUTH_BASE_URL;
    }

    /**
     * Returns the raw text, for example "8080". Integer.parseInt on it throws
     * NumberFormatException for text such as "80a", and also for null when the key was missing.
     */
    public String getPROXY_PORT() {
        return PROXY_PORT;
    }

    public void setPROXY_PORT(String PROXY_PORT) {
        this.PROXY_PORT = PROXY_PORT;
    }

    /**
     * Uses the is- prefix for a boolean getter. Returns false when the key was missing, the same
     * as when the JSON held false.
     */
    public boolean isUSE_PROXY() {
        return USE_PROXY;
    }

    /**
     * Changes only the flag. Switching it off and on again leaves PROXY_PORT and every *_PROXY_URL
     * field exactly as they were.
     */
    public void setUSE_PROXY(boolean USE_PROXY) {
        this.USE_PROXY = USE_PROXY;
    }

    /**
     * These last accessors sit outside the alphabetical order. This getter reads only
     * API_CONVERT_INTO_CAREGIVER, with no fallback to API_CONVERT_O_CAREGIVER when null.
     */
    public String getAPI_CONVERT_INTO_CAREGIVER() {
        return API_CONVERT_INTO_CAREGIVER;
    }

    public void setAPI_CONVERT_INTO_CAREGIVER(String API_CONVERT_INTO_CAREGIVER) {
        this.API_CONVERT_INTO_CAREGIVER = API_CONVERT_INTO_CAREGIVER;
    }

    /**
     * Reads only API_CONVERT_INTO_BENEFICIARY. A value loaded under API_CONVERT_O_BENEFICIARY is
     * never returned here.
     */
    public String getAPI_CONVERT_INTO_BENEFICIARY() {
        return API_CONVERT_INTO_BENEFICIARY;
    }

    public void setAPI_CONVERT_INTO_BENEFICIARY(String API_CONVERT_INTO_BENEFICIARY) {
        this.API_CONVERT_INTO_BENEFICIARY = API_CONVERT_INTO_BENEFICIARY;
    }

    /**
     * Returns the stored text as a single String with no splitting, so a value such as "a b" comes
     * back unchanged as "a b". Returns null when the key was missing.
     */
    public String getAPI_SCOPE() {
        return API_SCOPE;
    }

    public void setAPI_SCOPE(String API_SCOPE) {
        this.API_SCOPE = API_SCOPE;
    }
}
