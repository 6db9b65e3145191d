/*
 * Gathers app-wide fixed values: configuration key names, credit card indexes, types and display
 * data, and analytics labels grouped by app area in nested classes. It also holds numeric codes
 * for menus, notifications and other categories, plus one helper that encodes a client credential.
 * Apart from encodeClientData, which reads the client id and secret from
 * EnvironmentUtils.Environment, nothing here does work; callers only read the values. The credit
 * card arrays are parallel: the same position in the digit, name and logo arrays describes the
 * same card, and the CREDIT_CARDS_INDEX constants give those positions.
 */
package com.garnenix.membersapp.common;

import android.util.Base64;

import com.garnenix.membersapp.R;

public class Constants {

    /**
     * Declared as a boxed Integer rather than an int, unlike the other numeric settings at this
     * level.
     */
    public static final Integer CONFIG_DEFAULT_ORDERS_MAX_ADDRESSES = 3;
    /**
     * Each CONFIG_ constant holds a key name in upper snake case, not a setting's value. The _ES
     * and _EN pairs name a separate key for each language code, so content for both languages is
     * looked up independently.
     */
    public static final String CONFIG_INNOVA_URL_KEY = "INNOVA_DIRECTORY_URL";
    public static final String CONFIG_REWARDS_REDEEM_BASE_URL_KEY = "REDEEM_REWARD_URL";
    public static final String CONFIG_PASSWORD_FORMAT_HINT = "PASSWORD_FORMAT_HINT";
    public static final String CONFIG_USERNAME_FORMAT_HINT = "USERNAME_FORMAT_HINT";

    public static final String CONFIG_OTC_CATALOG_URL_ES = "OTC_CATALOG_URL_ES";
    public static final String CONFIG_OTC_CATALOG_URL_EN = "OTC_CATALOG_URL_EN";
    public static final String CONFIG_FAQ_ES_URL = "FAQ_URL_ES";
    public static final String CONFIG_FAQ_EN_URL = "FAQ_URL_EN";
    /**
     * The mail variant is its own key, so the two delivery-day settings can differ.
     */
    public static final String CONFIG_RX30_ORDER_DAYS_TO_DELIVER = "RX30_ORDER_DAYS_TO_DELIVER";
    public static final String CONFIG_RX30_ORDER_DAYS_TO_DELIVER_BY_MAIL = "RX30_ORDER_DAYS_TO_DELIVER_BY_MAIL";
    public static final String CONFIG_OTC_RESTRICTED_MESSAGE_ES = "OTC_RESTRICTED_MESSAGE_ES";
    public static final String CONFIG_OTC_RESTRICTED_MESSAGE_EN = "OTC_RESTRICTED_MESSAGE_EN";
    public static final String CONFIG_STORE_URL = "DISTRIBUTION_STORE_URL";
    public static final String CONFIG_RX30_ORDER_DELAY_TO_DELIVER = "RX30_ORDER_DELAY_TO_DELIVER";
    public static final String CONFIG_A_TU_MESA_ORDER_DAYS_TO_DELIVER = "A2MESA_ORDER_DAYS_TO_DELIVER";
    public static final String CONFIG_CRIOLITE_URL = "CRIOLITE_URL";
    /**
     * Written as final static rather than static final; Java treats both modifier orders the same.
     */
    public final static String CONFIG_DISPLAY_QR_CODE_NO_LOGIN = "DISPLAY_QR_CODE_NO_LOGIN";

    public static final String CONFIG_DYNAMIC_MENU_LINKS = "DYNAMIC_MENU_LINKS";
    public static final String CONFIG_REWARD_IMAGE_URL = "REWARD_IMAGE_URL";
    public static final String CONFIG_CAREGIVER_GUIDES_URL = "CAREGIVER_GUIDES_URL";

    /**
     * Positions in the parallel arrays below: Amex 0, Visa 1, Master Card 2, ATH 3. Those arrays
     * list only these four cards, so Flexicard's index 4 has no matching digit, name or logo
     * entry.
     */
    public static final int CREDIT_CARDS_INDEX_AMEX = 0;
    public static final int CREDIT_CARDS_INDEX_VISA = 1;
    public static final int CREDIT_CARDS_INDEX_MASTER = 2;
    public static final int CREDIT_CARDS_INDEX_ATH = 3;
    public static final int CREDIT_CARDS_INDEX_FLEXICARD = 4;

    /**
     * A numbering separate from the indexes above: Master Card and Visa are 1 and 2 here but 2 and
     * 1 there. An index therefore cannot be used as a type or the reverse. Familia has a type, 5,
     * but no index.
     */
    public static final int CREDIT_CARDS_TYPE_AMEX = 0;
    public static final int CREDIT_CARDS_TYPE_MASTER = 1;
    public static final int CREDIT_CARDS_TYPE_VISA = 2;
    public static final int CREDIT_CARDS_TYPE_ATH = 3;
    public static final int CREDIT_CARDS_TYPE_FLEXICARD = 4;
    public static final int CREDIT_CARDS_TYPE_FAMILIA = 5;

    public static final int CREDIT_CARDS_VALIDATION_STANDARD = 2;
    public static final int CREDIT_CARDS_VALIDATION_ATH = 1;
    public static final int CREDIT_CARDS_VALIDATION_FLEXICARD = -1;

    //region credit cards data
    public static final String CREDIT_CARDS_FIRST_DIGIT_FLEXICARD = "0";
    /**
     * Flexicard's digit "0" is defined above but left out of the array below. That array keeps the
     * index order Amex, Visa, Master Card, ATH, so looking up a digit's position there gives the
     * card's index.
     */
    public static final String CREDIT_CARDS_FIRST_DIGIT_AMEX = "3";
    public static final String CREDIT_CARDS_FIRST_DIGIT_VISA = "4";
    public static final String CREDIT_CARDS_FIRST_DIGIT_MASTER = "5";
    public static final String CREDIT_CARDS_FIRST_DIGIT_ATH = "6";

    // String array contains the first possible digit of a credit card number
    public static final String[] CREDIT_CARDS_FIRST_DIGITS = {
            CREDIT_CARDS_FIRST_DIGIT_AMEX,
            CREDIT_CARDS_FIRST_DIGIT_VISA,
            CREDIT_CARDS_FIRST_DIGIT_MASTER,
            CREDIT_CARDS_FIRST_DIGIT_ATH
    };

    /**
     * Display names in index order. The Master Card name contains a space, so comparisons must
     * match it exactly.
     */
    public static final String CREDIT_CARDS_NAME_AMEX = "AMEX";
    public static final String CREDIT_CARDS_NAME_VISA = "VISA";
    public static final String CREDIT_CARDS_NAME_MASTER = "MASTER CARD";
    public static final String CREDIT_CARDS_NAME_ATH = "ATH";
    public static final String CREDIT_CARDS_NAME_FLEXICARD = "FLEXICARD";

    // String array contains the names of the credit cards
    public static final String[] CREDIT_CARDS_NAMES = {
            CREDIT_CARDS_NAME_AMEX,
            CREDIT_CARDS_NAME_VISA,
            CREDIT_CARDS_NAME_MASTER,
            CREDIT_CARDS_NAME_ATH
    };

    // Integer array contains the logos of the credit cards
    public static final Integer[] CREDIT_CARDS_LOGOS = {
            R.drawable.amex,
            R.drawable.visa,
            R.drawable.mastercard,
            R.drawable.ath_logo
    };
    //endregion

    public static class SystemConfigurations
    {
        /**
         * Holds a key name whose text equals the field's own name.
         */
        public static String USER_NOTIFICATION_LANGUAGE = "USER_NOTIFICATION_LANGUAGE";
    }

    /**
     * Labels grouped by app area, one nested class per area. Most values are lowercase snake case
     * and begin with the area's own prefix, such as profile_ or otc_, which keeps labels from
     * different areas distinct.
     */
    public static class GoogleAnalytics {
        /**
         * Labels for screens outside any single area. The two install entries share the
         * sos_install_ prefix and differ only in their last word.
         */
        public static String Splash = "splash";
        public static String ForgotUserPass = "forgot_user_pass";
        public static String SecurityQuestion = "security_question";
        public static String Home = "home";
        public static String Alert = "sos_alert";
        public static String InstallYes = "sos_install_yes";
        public static String InstallNo = "sos_install_no";
        public static String CardScanner = "card_scanner";
        public static String MyMembers = "my_members";
        public static String CaregiverGuide = "caregiver_guide";
        public static String ATuMesaLink = "a_tu_mesa_link";
        public static String RatingInfo = "rating_info";

        /**
         * Main is the bare area name, and every other entry in this class extends it with a
         * suffix.
         */
        public static class Profile {
            public static String Main = "profile";
            public static String Info = "profile_info";
            public static String Card = "profile_card";
            public static String PCPInfo = "profile_pcp_info";
            public static String ClinicalInfo = "profile_clinical_info";
            public static String PlanBenefit = "profile_plan_benefits";
            public static String CaregiverList = "profile_caregiver_list";
            public static String Settings = "profile_settings";
            public static String ChangeInfo = "profile_edit";
            public static String ChangePassword = "profile_change_password";
            public static String ChangeSecurity = "profile_change_security";
            public static String BecomeCaregiver = "profile_become_caregiver";
            public static String BecomeMember = "profile_become_member";
            public static String InviteCaregiver = "profile_invite_caregiver";
        }

        /**
         * Most values start with health, but the two lab result entries use a lab_result prefix
         * instead.
         */
        public static class Health {
            public static String Main = "health";
            public static String EncountersWithPcp = "health_encounters";
            public static String EncountersWithPcpDetail = "health_encounters_dtl";
            public static String EncountersWithSpecialists = "health_specialist_encounters";
            public static final String EncountersCAMP = "health_encounters_camp";
            public static String MedicationsList = "health_medications";
            public static String PreventiveCareMeasure = "health_fivestars";
            public static String LabResult = "lab_result_screen";
            public static String LabResultDetail = "lab_result_detail";
        }

        /**
         * Every field in this class is final. Most values start with otc, but the two
         * hospitalization entries carry no otc_ prefix.
         */
        public static class OTC {
            public static final String Main = "otc";
            public static final String SHOW_OTC_LAST_ORDER_DETAIL = "otc_last_order_details";
            public static final String SHOW_HOSPITALIZATIONS_LIST = "hospitalizations_list";
            public static final String SHOW_HOSPITALIZATIONS_DETAILS = "hospitalization_details";
            public static final String SHOW_OTC_ORDER_DETAIL = "otc_order_details";
            public static final String SHOW_OTC_ORDER_HISTORY = "otc_order_history";
            public static final String SHOW_OTC_LAST_ORDER_STATUS = "otc_last_order_status";
            public static final String OTC_NO_ORDERS_FOUND = "otc_no_orders_found";
            public static final String OPENOTCMAINMENU = "otc_main_menu";
            public static final String AddNewAddress = "otc_add_new_address";
            public static final String EditAddress = "otc_edit_address";
            public static final String AddToCart = "otc_add_to_cart";
            public static final String RemoveItemFromCart = "otc_remove_item_from_cart";
            public static final String RemoveAll = "otc_remove_all";
            public static final String Checkout = "otc_checkout";
            public static final String CompleteOrder = "otc_complete_order";
            public static final String Category = "otc_category";
        }

        /**
         * Every value starts with a_tu_mesa. The caregiver-mode entries are separate labels, so
         * caregiver actions and the member's own actions stay apart.
         */
        public static class ATuMesa {
            public static final String Main = "a_tu_mesa";
            public static final String SHOW_A_TU_MESA_LAST_ORDER_DETAIL = "a_tu_mesa_last_order_details";
            public static final String SHOW_A_TU_MESA_ORDER_HISTORY = "a_tu_mesa_order_history";
            public static final String FoodBaskets = "a_tu_mesa_food_baskets";
            public static final String PaymentMethods = "a_tu_mesa_payment_methods";
            public static final String Checkout = "a_tu_mesa_checkout";
            public static final String CompleteOrder = "a_tu_mesa_complete_order";
            public static final String A_TU_MESA_NO_ORDERS_FOUND = "a_tu_mesa_no_orders_found";
            public static final String EnteredATuMesaModule = "a_tu_mesa_main_menu";
            public static final String EnteredATuMesaModuleCaregiverMode = "a_tu_mesa_main_menu_as_caregiver";
            public static final String AddedPaymentMethodSuccess = "a_tu_mesa_add_payment_method";
            public static final String AddedPaymentMethodSuccessCaregiverMode = "a_tu_mesa_caregiver_adds_payment_methods_for_beneficiary";
            public static final String CompleteOrderCaregiverMode = "a_tu_mesa_complete_order_caregiver_for_beneficiary";
        }

        /**
         * Every value in this class starts with mmm_alerta_. Enable and disable actions each have
         * their own label rather than one label with a flag.
         */
        public static class MMMAlerta {
            public static final String MMMAlertaSended = "mmm_alerta_sended";
            public static final String ClickMMMAlerta = "mmm_alerta_click";
            public static final String CancelMMMAlerta = "mmm_alerta_cancel";
            public static final String ReleaseBeforeCountEnded = "mmm_alerta_release_before_count_ended";
            public static final String errorSendingAlert = "mmm_alerta_error_sending";
            public static final String MMMAlertaEnableBeacon = "mmm_alerta_enable_beacon";
            public static final String MMMAlertaDisableBeacon = "mmm_alerta_disable_beacon";
            public static final String MMMAlertaEnableFallDetection = "mmm_alerta_enable_fall_detection";
            public static final String MMMAlertaDisableFallDetection = "mmm_alerta_disable_fall_detection";
            public static final String MMMAlertaSendedViaBluetooth = "mmm_alerta_sended_via_bluetooth";
        }

        /**
         * All values share the press_ prefix, with separate labels for landing, assessment, tips
         * and results pages.
         */
        public static class PRESS {
            public static final String LandingPage = "press_landing_page";
            public static final String PRESSAssessmentStarted = "press_assessment_started";
            public static final String LearningTipsPage = "press_learning_tips_page";
            public static final String ResultsPage = "press_results_page";
            public static final String AssessmentPage = "press_main_assessment_page";
            public static final String LearningTipsResourceClick = "press_learning_tips_resource_click";
        }

        /**
         * Main is the bare area name, and the other entries add a suffix to it.
         */
        public static class Rewards {
            public static String Main = "rewards";
            public static String Catalog = "rewards_catalog";
            public static String Activities = "rewards_activities";
            public static String Redeemed = "rewards_redeemed";
            public static String CompletedActivities = "rewards_completed_activities";
        }

        /**
         * Capitalised single words with no prefix, unlike every other group in GoogleAnalytics.
         */
        public static class Register {
            public static String AsCaregiver = "Caregiver";
            public static String AsBeneficiary = "Beneficiary";
        }

        /**
         * Main is the bare area name, and Detail adds a suffix to it.
         */
        public static class Message {
            public static String Main = "message";
            public static String Detail = "message_detail";
        }

        /**
         * Each value starts with calendar, and the view, add, edit and detail screens each have
         * their own label.
         */
        public static class Calendar {
            public static String Main = "calendar";
            public static String CalendarView = "calendar_cal_view";
            public static String ListView = "calendar_list_view";
            public static String Add = "calendar_add_event";
            public static String Edit = "calendar_edit_event";
            public static String Detail = "calendar_event_detail";
        }

        /**
         * Each value starts with directory.
         */
        public static class Directory {
            public static String Main = "directory";
            public static String PrimaryDoctor = "directory_pcp";
            public static String SpecialtiesList = "directory_specialty_list";
            public static String ProvidersList = "directory_providers_list";
            public static String ProviderDetail = "directory_provider_detail";
        }

        /**
         * After the services_ prefix, most labels are in mixed case, and some differ from their
         * field names: OtcBalance maps to a label ending in OTCTrack. Matching must use the exact
         * text and case.
         */
        public static class Services {
            public static String Main = "services";
            public static String DeductableTrack = "services_DeductableTrack";
            public static String EOBList = "services_EOBList";
            public static String EOBDetail = "services_EOBDetail";
            public static String PreAuth = "services_PreAuth";
            public static String Reimbursement = "services_Reimbursement";
            public static String ContactUs = "services_contact";
            public static String OtcBalance = "services_OTCTrack";
            public static String VisionBalance = "services_VisonCoverageTrack";
            public static String PharmacyBalance = "services_PharmacyDeductableTrack";

        }
    }

    /**
     * Numeric codes 1 through 11, one per menu destination and all distinct.
     */
    public static class DynamicMenuLinks {
        public static int Home = 1;
        public static int Profile = 2;
        public static int Health = 3;
        public static int Rewards = 4;
        public static int Messages = 5;
        public static int Calendar = 6;
        public static int Directory = 7;
        public static int Services = 8;
        public static int OTC = 9;
        public static int MembersUnderMyCare = 10;
        public static int CaregiverGuides = 11;
    }

    /**
     * Codes 1 and 2, one per rating question.
     */
    public static class RateEncounterQuestion {
        public static int assitedIn15Min = 1;
        public static int successApointment = 2;
    }

    /**
     * Three distinct codes, 1 to 3, one per kind of encounter.
     */
    public static class EncounterType {
        public static int PCP = 1;
        public static int Specialist = 2;
        public static int CAMP = 3;
    }

    public static class FaqCategories {
        public static int OTC = 1;
    }

    /**
     * Declared as a boxed Integer, like CONFIG_DEFAULT_ORDERS_MAX_ADDRESSES.
     */
    public static class KioskoDocuments {
        public static Integer OTCBalance = 7;
    }

    public static class AuthorizationVendingMachineContactType {
        public static int PinCode = 1;
    }

    //region CONSTS

    public static final String APP_PACKAGE_NAME = "com.telemedik.mmmalerta";
    /**
     * One string holding two scope names separated by a space, as OAuth scope lists are written;
     * offline_access is the standard scope that asks for a refresh token.
     */
    public static final String APP_SCOPE = "innovamd_memebersapp_api offline_access";
    /**
     * These codes are strings of digits, not ints, so they compare as text.
     */
    public static final String ANDROID_SCOPE = "101";
    public static final String MEMBER_APP_GLOBAL = "103";
    public static final int CATALOGS_TYPE_A_TU_MESA = 2;
    /**
     * Notification type codes in this block are 1, 2, 3, 9, 18, 19 and 20, all distinct, so one
     * code identifies one type.
     */
    public static final int NOTIFICATION_TYPE_CUSTOM_NOTIFICATION = 3;
    public static final int NOTIFICATION_TYPE_PREVENTIVE_CARE = 2;
    public static final int NOTIFICATION_TYPE_PRE_AUTHORIZATION = 1;
    /**
     * More configuration key names, following the same convention as the CONFIG_ constants at the
     * top.
     */
    public static final String CONFIG_URL_PLAY_STORE = "SOS_URL_APP_STORE_ANDROID";
    public static final String CONFIG_SOS_ENABLED = "SOS_ENABLED";
    public static final String CONFIG_OPTION_MANDATORY_VERSION = "MANDATORY_VERSION";
    public static final String CONFIG_SOS_TRIGGER_TIME = "SOS_TRIGGER_TIME";
    public static final String CONFIG_OPTION_CURRENT_VERSION = "CURRENT_VERSION";
    public static final String CONFIG_SECURITY_EXPIRATION_TIME = "SECURITY_QUESTION_EXPIRATION";
    public static final String APP_EVENT_SEND_ALARM = "sendAlarm";
    public static final String APP_EVENT_LOGIN = "login";
    public static final String CONFIG_OPTION_MAINTENANCE = "UNDER_MAINTENANCE";
    public static final String CONFIG_BALANCES_FORMATS_JSON = "BALANCES_FORMATS_JSON";
    /**
     * A key name whose text equals the constant's own name.
     */
    public static final String SHOW_TUTORIAL = "SHOW_TUTORIAL";
    /**
     * Fixed page size. Example: 95 rows fill four pages, the last holding 5.
     */
    public static final int ROWS_PER_PAGE = 30;
    public static final int NOTIFICATION_TYPE_EVENT = 9;
    public static final int NOTIFICATION_TYPE_LAB_RESULTS = 20;
    public static final int NOTIFICATION_TYPE_RATING_ENCOUNTER_SPECIALIST = 19;
    public static final int NOTIFICATION_TYPE_RATING_ENCOUNTER_PCP = 18;

    //endregion

    public static String encodeClientData() {
        // Joins id and secret with a colon, the form used by HTTP Basic credentials, then encodes
        // the bytes in Base64. NO_WRAP keeps the output on one line with no trailing newline.
        // Example: id "abc" and secret "xyz" give "abc:xyz", which encodes to "YWJjOnh5eg==".
        String parameter = EnvironmentUtils.Environment.getClientId() + ":" + EnvironmentUtils.Environment.getClientSecret();
        return Base64.encodeToString(parameter.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Contains spaces, unlike the key-style names above.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "MMM Members App";
}
