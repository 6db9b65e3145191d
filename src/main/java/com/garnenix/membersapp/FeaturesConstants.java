/*
 * Gathers named int codes, all between 15000 and 15101, as static fields so code can refer to them
 * by name instead of by number.
 */
package com.garnenix.membersapp;

/**
 * Class that holds the menu option IDs and their values.
 */
public class FeaturesConstants {
    /**
     * The values are not in numeric order and each appears only once, so a value maps back to
     * exactly one name; a new entry needs a number not already used here.
     */
    public static final int ViewATuMesa = 15097;
    public static final int ViewPRESS = 15094;
    public static final int ViewPRESSResults = 15101;
    public static final int ViewPRESSLearningTips = 15099;
    public static final int ViewMyEligibility = 15090;
    public static final int ViewEOBHistory = 15082;
    public static final int ViewReferrals = 15058;
    public static final int ViewScanCodeActivity = 15080;
    public static final int ViewExpensesInHome = 15075;
    public static final int ViewExpensesMiCompra = 15074;
    public static final int ViewExpensesOTC = 15073;
    public static final int ViewExpensesMOOP = 15072;
    public static final int DisplayStars = 15000;
    public static final int ViewIntro = 15001;
    public static final int ViewProfile = 15002;
    public static final int ViewPlanBenefits = 15003;
    public static final int RemoveCaregiver = 15004;
    public static final int ViewHealth = 15005;
    public static final int ViewPreventiveCareMeasures = 15006;
    public static final int ViewMyStars = 15007;
    public static final int ViewCAMPs = 15008;
    public static final int ViewRewards = 15009;
    public static final int ViewMessages = 15010;
    public static final int ViewCalendar = 15011;
    public static final int ViewDirectory = 15012;
    public static final int ViewMembersUnderMyCare = 15013;
    public static final int ViewServices = 15014;
    public static final int ViewFAQ = 15015;
    public static final int ViewMyExpenses = 15016;
    public static final int ViewCaregiverGuides = 15017;
    public static final int ViewOTC = 15018;
    public static final int ViewOTCQR = 15092;
    public static final int ViewOTCHistory = 15084;
    public static final int ViewOTCFAQ = 15086;
    /**
     * Unlike the others this field is not final, so it is not a compile-time constant: it cannot
     * serve as a switch case label, and its value is read at run time instead of being inlined.
     */
    public static int ViewHospitalizations = 15088;

}
