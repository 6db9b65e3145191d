/*
 * Keeps the app's session state in the default SharedPreferences: tokens with their expiry, cache
 * flags per area, login choices, and server settings stored as text. The user-token setters also
 * push the token, the refresh token and the expiry into RestApiManager, so the stored and
 * in-memory copies change together. Flag keys are built as "flag.<area>.<name>", which lets
 * clearFlags drop a whole area with one prefix scan. Remember-me data lives in a separate
 * "loginPrefs" file. The UI and date helpers share no state with the rest.
 */
package com.garnenix.membersapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.common.utils.JsonUtils;
import com.garnenix.membersapp.model.UserSettingsModels.ProductBalancesFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers over the default SharedPreferences: tokens, cache flags, server settings and
 * login choices; plus a few UI helpers. Cache flags are keys "flag.<area>.<name>", so each area can
 * be cleared at once.
 */
public class Helper {

    private static final String CLIENT_TOKEN = "client-token";
    private static final String USER_TOKEN = "user-token", USER_TOKEN_EXP = "user-token-expiration";
    /**
     * These area names also form the middle part of each flag key. Renaming one would leave flags
     * already stored under the old name unreachable.
     */
    private static final String HEALTH = "health", PROFILE = "profile", REWARDS = "rewards", SERVICES = "services", DIRECTORY = "directory";
    /** Dates sent to the API, e.g. the month edges of the events list. */
    public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Going through the application context means any Context, including an Activity, reaches the
     * same default preferences file. Every accessor below goes through here.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A missing key reads as null, not as an empty string.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * apply() writes in the background. The token setters use commit() instead, which blocks until
     * the write finishes.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Null, blank and non-numeric text all become 0, so a missing value looks like a real zero.
     * For example, " 12 " trims to 12, while "" and "abc" both give 0.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Tokens. A client token counts until its expiry; the user token is handed to RestApiManager too.

    public static void setClientToken(Context context, String token) {
        // commit() is synchronous, so the client token is on disk when this method returns.
        prefs(context).edit().putString(CLIENT_TOKEN, token).commit();
    }

    public static String getClientToken(Context context) {
        return getString(context, CLIENT_TOKEN);
    }

    public static void setUserToken(Context context, String token, int expiresInMs, String refreshToken) {
        // The expiry is the current clock plus expiresInMs, computed in long. For example, a clock
        // of 1,000,000 plus 3,600,000 stores 4,600,000.
        long expiration = System.currentTimeMillis() + expiresInMs;
        // The token and its expiry go in one commit, so a reader never sees one without the other.
        prefs(context).edit().putString(USER_TOKEN, token).putLong(USER_TOKEN_EXP, expiration).commit();
        // The refresh token goes only to RestApiManager; this class keeps no copy of it in
        // preferences.
        RestApiManager.setUserToken(token);
        RestApiManager.setRefreshToken(refreshToken);
        RestApiManager.setUserTokenExpirationTime(expiration);
    }

    public static String getUserToken(Context context) {
        return getString(context, USER_TOKEN);
    }

    public static boolean isUserTokenExpired(Context context) {
        // With no stored expiry, the default 0 makes this true, so no token counts as expired. The
        // test is >=, so the exact expiry millisecond already counts as expired.
        return System.currentTimeMillis() >= prefs(context).getLong(USER_TOKEN_EXP, 0);
    }

    public static void cleanUserToken(Context context) {
        // This clears the stored and in-memory copies together. The client token is left in place.
        prefs(context).edit().remove(USER_TOKEN).remove(USER_TOKEN_EXP).commit();
        RestApiManager.setUserToken(null);
        RestApiManager.setRefreshToken(null);
        RestApiManager.setUserTokenExpirationTime(0);
    }

    // Cache flags: true once the area's data is held in User/Beneficiary.

    private static boolean getFlag(Context context, String area, String name) {
        // An unset flag reads false. For example, area "health" with name "preventiveCare" reads
        // the key "flag.health.preventiveCare".
        return prefs(context).getBoolean("flag." + area + "." + name, false);
    }

    private static void setFlag(Context context, String area, String name, boolean status) {
        putBoolean(context, "flag." + area + "." + name, status);
    }

    /**
     * Matching keys are collected from all current entries and removed through one editor, so a
     * single apply drops the whole area. The trailing dot in the prefix stops "health" from
     * matching keys of an area such as "healthX".
     */
    private static void clearFlags(Context context, String area) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : prefs(context).getAll().keySet()) {
            if (key.startsWith("flag." + area + ".")) editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Each of these drops every flag of one area, so the next get of any flag there returns false
     * until it is set again.
     */
    public static void cleanHealthFlags(Context context) { clearFlags(context, HEALTH); }
    public static void clearProfileFlags(Context context) { clearFlags(context, PROFILE); }
    public static void clearRewardsFlags(Context context) { clearFlags(context, REWARDS); }
    public static void clearServicesFlags(Context context) { clearFlags(context, SERVICES); }
    public static void clearDirectoryFlags(Context context) { clearFlags(context, DIRECTORY); }

    public static boolean getPreventiveCareFlagStatus(Context context) { return getFlag(context, HEALTH, "preventiveCare"); }
    public static void setPreventiveCareFlagStatus(Context context, boolean status) { setFlag(context, HEALTH, "preventiveCare", status); }
    /**
     * Each encounter type has its own flag; type 2, for example, uses "flag.health.encounters2".
     * Clearing the health area resets all types at once.
     */
    public static boolean getEncountersFlagStatus(Context context, int encounterType) { return getFlag(context, HEALTH, "encounters" + encounterType); }
    public static void setEncountersFlagStatus(Context context, int encounterType, boolean status) { setFlag(context, HEALTH, "encounters" + encounterType, status); }
    public static boolean getPcpMedicationsFlagStatus(Context context) { return getFlag(context, HEALTH, "pcpMedications"); }
    public static void setPcpMedicationsFlagStatus(Context context, boolean status) { setFlag(context, HEALTH, "pcpMedications", status); }
    public static void setClinicalInformationFlagStatus(Context context, boolean status) { setFlag(context, HEALTH, "clinicalInformation", status); }
    public static boolean getLabResultListFlagStatus(Context context) { return getFlag(context, HEALTH, "labResultList"); }
    public static void setLabResultListFlagStatus(Context context, boolean status) { setFlag(context, HEALTH, "labResultList", status); }
    /** Stars show on the profile and on health, so either area's clearing drops them. */
    public static boolean getStarsInformationFlagStatus(Context context) { return getFlag(context, PROFILE, "starsInformation") && getFlag(context, HEALTH, "starsInformation"); }
    /**
     * Both copies are written so that the AND in the getter reads true only after this call, and
     * stops reading true as soon as either area is cleared.
     */
    public static void setStarsInformationFlagStatus(Context context, boolean status) {
        setFlag(context, PROFILE, "starsInformation", status);
        setFlag(context, HEALTH, "starsInformation", status);
    }
    public static boolean getPreAuthFlagStatus(Context context) { return getFlag(context, SERVICES, "preAuth"); }
    public static void setPreAuthFlagStatus(Context context, boolean status) { setFlag(context, SERVICES, "preAuth", status); }
    public static boolean getPlanBenefitsFlagStatus(Context context) { return getFlag(context, DIRECTORY, "planBenefits"); }
    public static void setPlanBenefitsFlagStatus(Context context, boolean status) { setFlag(context, DIRECTORY, "planBenefits", status); }
    public static boolean getPCPFlagStatus(Context context) { return getFlag(context, DIRECTORY, "pcp"); }
    public static void setPCPFlagStatus(Context context, boolean status) { setFlag(context, DIRECTORY, "pcp", status); }
    /** Whether the last PCP answer had no PCP; read without a context (DirectoryHomeActivity). */
    public static boolean getPcpEmpty() { return getFlag(App.getContext(), DIRECTORY, "pcpEmpty"); }
    /**
     * This flag shares the directory area, so clearDirectoryFlags resets it to false along with
     * planBenefits and pcp.
     */
    public static void setPcpEmpty(Context context, boolean empty) { setFlag(context, DIRECTORY, "pcpEmpty", empty); }

    // Session and login choices.

    public static boolean getIsMember(Context context) { return prefs(context).getBoolean("is-member", false); }
    public static void setIsMember(Context context, boolean isMember) { putBoolean(context, "is-member", isMember); }
    /**
     * Reads 0 until setLastUserIdLog has stored an id.
     */
    public static int getLastUserIdLog(Context context) { return prefs(context).getInt("last-user-id", 0); }
    public static void setLastUserIdLog(Context context, int userId) { prefs(context).edit().putInt("last-user-id", userId).apply(); }
    public static String getMedicareBI(Context context) { return getString(context, "medicare-bi"); }
    public static void setMedicareBI(Context context, String medicareBI) { putString(context, "medicare-bi", medicareBI); }
    /**
     * Reads false until setFirstLogin stores true.
     */
    public static boolean isFirstLogin(Context context) { return prefs(context).getBoolean("first-login", false); }
    public static void setFirstLogin(Context context, boolean firstLogin) { putBoolean(context, "first-login", firstLogin); }
    /** The switch of SettingsFragment and HomeActivity's prompt; on until the user turns it off. */
    public static boolean getNotificationStatus(Context context) { return prefs(context).getBoolean("pref_key_push_notifications", true); }

    /** Remember-me lives in LoginActivity's "loginPrefs" ("saveLogin", "username"). */
    private static SharedPreferences loginPrefs(Context context) {
        // Keeping remember-me in its own file means clearFlags and the default-file keys never
        // touch it.
        return context.getApplicationContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
    }

    public static boolean getRememberMeStatus(Context context) { return loginPrefs(context).getBoolean("saveLogin", false); }
    public static void setRememberMeStatus(Context context, boolean remember) { loginPrefs(context).edit().putBoolean("saveLogin", remember).apply(); }
    public static void setRememberMeUsername(Context context, String username) { loginPrefs(context).edit().putString("username", username).apply(); }
    /**
     * clear() wipes the whole "loginPrefs" file, removing both "saveLogin" and "username".
     */
    public static void cleanRememberMe(Context context) { loginPrefs(context).edit().clear().apply(); }

    // Security question renewal: SECURITY_QUESTION_EXPIRATION is a number of days.

    public static boolean checkSecurityQuestionDateExpired(Context context) {
        // An unset expiry reads 0, so the question counts as expired until
        // setSecurityQuestionExpirationDate has run.
        return System.currentTimeMillis() >= prefs(context).getLong("security-question-expiration", 0);
    }

    public static void setSecurityQuestionExpirationDate(Context context, String expirationDays) {
        Calendar date = Calendar.getInstance();
        // The days go through parseInt, so bad or missing text adds 0 days and the stored expiry
        // is now, which the >= check treats as expired at once. "30" gives now plus 30 days, with
        // Calendar carrying into later months and years.
        date.add(Calendar.DAY_OF_YEAR, parseInt(expirationDays));
        prefs(context).edit().putLong("security-question-expiration", date.getTimeInMillis()).apply();
    }

    // Settings lists 101 (general) and 103 (global).

    public static void setRewardImageUrl(Context context, String url) { putString(context, "REWARD_IMAGE_URL", url); }
    public static void setUsernameFormatHint(Context context, String hint) { putString(context, "USERNAME_FORMAT_HINT", hint); }
    public static void setPasswordFormatHint(Context context, String hint) { putString(context, "PASSWORD_FORMAT_HINT", hint); }
    public static String getStoreUrl(Context context) { return getString(context, "DISTRIBUTION_STORE_URL"); }
    public static void setStoreUrl(Context context, String url) { putString(context, "DISTRIBUTION_STORE_URL", url); }
    /**
     * Boolean.parseBoolean gives true only for "true", in any letter case. Null and any other text
     * give false, so the result is never null.
     */
    public static Boolean getQRCodeInLogin(Context context) { return Boolean.parseBoolean(getString(context, "DISPLAY_QR_CODE_NO_LOGIN")); }
    public static void setQRCodeInLogin(Context context, String display) { putString(context, "DISPLAY_QR_CODE_NO_LOGIN", display); }
    public static void setIsAppReleased(Context context, boolean released) { putBoolean(context, "app-released", released); }
    public static String getGuideUrl(Context context) { return getString(context, "CAREGIVER_GUIDES_URL"); }
    public static void setGuideUrl(Context context, String url) { putString(context, "CAREGIVER_GUIDES_URL", url); }
    public static String getRewardsRedeemUrlBase(Context context) { return getString(context, "REDEEM_REWARD_URL"); }
    public static void setRewardsRedeemUrlBase(Context context, String url) { putString(context, "REDEEM_REWARD_URL", url); }
    public static String getProvidersDirectoryUrl(Context context) { return getString(context, "INNOVA_DIRECTORY_URL"); }
    public static void setProvidersDirectoryUrl(Context context, String url) { putString(context, "INNOVA_DIRECTORY_URL", url); }
    public static void setFaqENUrl(Context context, String url) { putString(context, "FAQ_URL_EN", url); }
    public static void setFaqESUrl(Context context, String url) { putString(context, "FAQ_URL_ES", url); }
    public static void setShowTutorial(Context context, boolean show) { putBoolean(context, "SHOW_TUTORIAL", show); }
    /**
     * SOS reads as off until a setting has turned it on.
     */
    public static boolean getSosEnabled(Context context) { return prefs(context).getBoolean("SOS_ENABLED", false); }
    public static void setSosEnabled(Context context, boolean enabled) { putBoolean(context, "SOS_ENABLED", enabled); }
    /** Seconds of the SOS countdown. */
    public static int getSosTriggerTime(Context context) { return parseInt(getString(context, "SOS_TRIGGER_TIME")); }
    /**
     * The value is stored as raw text. getSosTriggerTime turns bad or missing text into 0 seconds.
     */
    public static void setSosTriggerTime(Context context, String seconds) { putString(context, "SOS_TRIGGER_TIME", seconds); }
    public static String getPlayStoreUrl(Context context) { return getString(context, "SOS_URL_APP_STORE_ANDROID"); }
    public static void setPlayStoreUrl(Context context, String url) { putString(context, "SOS_URL_APP_STORE_ANDROID", url); }
    public static String getCrioliteUrl(Context context) { return getString(context, "CRIOLITE_URL"); }
    public static void setCrioliteUrl(Context context, String url) { putString(context, "CRIOLITE_URL", url); }
    public static String getOTCRestrictedMessageEN(Context context) { return getString(context, "OTC_RESTRICTED_MESSAGE_EN"); }
    public static void setOTCRestrictedMessageEN(Context context, String message) { putString(context, "OTC_RESTRICTED_MESSAGE_EN", message); }
    public static String getOTCRestrictedMessageES(Context context) { return getString(context, "OTC_RESTRICTED_MESSAGE_ES"); }
    public static void setOTCRestrictedMessageES(Context context, String message) { putString(context, "OTC_RESTRICTED_MESSAGE_ES", message); }
    public static String getRX30OrderDaysDeliver(Context context) { return getString(context, "RX30_ORDER_DAYS_TO_DELIVER"); }
    public static void setRX30OrderDaysDeliver(Context context, String days) { putString(context, "RX30_ORDER_DAYS_TO_DELIVER", days); }
    public static String getRX30OrderDaysDeliverMail(Context context) { return getString(context, "RX30_ORDER_DAYS_TO_DELIVER_BY_MAIL"); }
    public static void setRX30OrderDaysDeliverMail(Context context, String days) { putString(context, "RX30_ORDER_DAYS_TO_DELIVER_BY_MAIL", days); }
    public static void setRX30OrderDelayDeliver(Context context, String days) { putString(context, "RX30_ORDER_DELAY_DELIVER", days); }
    public static String getATuMesaOrderDaysDeliver(Context context) { return getString(context, Constants.CONFIG_A_TU_MESA_ORDER_DAYS_TO_DELIVER); }
    public static void setATuMesaOrderDaysDeliver(Context context, String days) { putString(context, Constants.CONFIG_A_TU_MESA_ORDER_DAYS_TO_DELIVER, days); }
    public static void setOTCCatalogPDFEn(Context context, String url) { putString(context, "OTC_CATALOG_URL_EN", url); }
    public static void setOTCCatalogPDFEs(Context context, String url) { putString(context, "OTC_CATALOG_URL_ES", url); }
    /** The catalog PDF in the current language. */
    public static String getOTCCatalogPDF(Context context) {
        // Only "en" selects the English URL. Since getCurrentLanguage returns only "en" or "es",
        // every other case uses the Spanish one.
        return getString(context, getCurrentLanguage(context).equals("en") ? "OTC_CATALOG_URL_EN" : "OTC_CATALOG_URL_ES");
    }
    public static void setBalancesFormatJson(Context context, String json) { putString(context, "BALANCES_FORMATS_JSON", json); }
    public static ProductBalancesFormat getProductBalancesFormat(Context context) {
        String json = getString(context, "BALANCES_FORMATS_JSON");
        // With nothing stored, "{}" parses to an empty ProductBalancesFormat instead of null.
        // Stored text that is not valid JSON makes Gson throw.
        return JsonUtils.getGsonInstance().fromJson(json == null ? "{}" : json, ProductBalancesFormat.class);
    }
    public static void setDynamicMenuLinks(Context context, String json) { putString(context, "DYNAMIC_MENU_LINKS", json); }

    // Language: the device's when it is English or Spanish, else English.

    public static Locale getCurrentLocale(Context context) {
        // Builds a language-only locale, such as "es" with no country.
        return new Locale(getCurrentLanguage(context));
    }

    public static String getCurrentLanguage(Context context) {
        String language = Locale.getDefault().getLanguage();
        // Any region of Spanish gives "es". Every other language, such as "fr", falls back to
        // "en".
        return language.equals("es") ? "es" : "en";
    }

    // Dates and UI.

    /** First and last moment of the month holding date, in API_DATE_FORMAT. */
    public static String[] getMonthEdge(Date date) {
        // Locale.US keeps the digits and month text in ASCII whatever the device locale. The time
        // is formatted in the default time zone, and no offset is written.
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Milliseconds are not reset, but the pattern has no milliseconds, so the text is not
        // affected.
        calendar.set(Calendar.SECOND, 0);
        String start = format.format(calendar.getTime());
        // getActualMaximum returns 28, 29, 30 or 31 for the month already set. For example,
        // February of a leap year ends at "-02-29T23:59:59".
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return new String[]{start, format.format(calendar.getTime())};
    }

    /** Text drawn in the given typeface (e.g. an EditText error). */
    public static SpannableStringBuilder getSpannableText(String text, final Typeface typeface) {
        // The span covers the whole text, from 0 to its length. EXCLUSIVE_EXCLUSIVE means text
        // inserted later at either edge is not styled.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Setting the typeface in both the draw and measure states makes the text width get
        // measured with the same font it is drawn in.
        builder.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateDrawState(TextPaint paint) { paint.setTypeface(typeface); }

            @Override
            public void updateMeasureState(TextPaint paint) { paint.setTypeface(typeface); }
        }, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** Puts the title in the first TextView of an action bar's custom view. */
    public static void setCustomActionBarTitle(View customView, int titleRes, Typeface typeface) {
        // The search is depth first, so when there are several TextViews the first in child order
        // wins. If none is found, the call does nothing.
        TextView title = firstTextView(customView);
        if (title != null) {
            title.setText(titleRes);
            title.setTypeface(typeface);
        }
    }

    /** Centres the toolbar's title view across the whole bar. */
    public static void centerToolbarTitle(Toolbar toolbar) {
        CharSequence title = toolbar.getTitle();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The title view is found by matching its text to toolbar.getTitle(). With a null
            // title nothing changes, and every TextView showing the same text is changed.
            if (child instanceof TextView && title != null && title.equals(((TextView) child).getText())) {
                // A full-width view with centred gravity places the title text in the middle of
                // the view's full width.
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                child.setLayoutParams(params);
                ((TextView) child).setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Returns the view itself if it is a TextView; otherwise recurses through its children in
     * order. Returns null when the tree holds no TextView.
     */
    private static TextView firstTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstTextView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
