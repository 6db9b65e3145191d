/*
 * Drives the start and sign-in screens under Robolectric: each test launches SplashActivity,
 * LoginActivity, SecurityQuestionActivity or ForgotDataActivity, works their views, and then waits
 * through StartApp.awaitDialog or StartApp.awaitStarted, which idle the main looper and run queued
 * services until a dialog shows or the next activity is started. What the app receives is changed
 * beforehand by editing records in the StandInServer state, for example the settings rows that
 * setting() matches by configurationCode. These edits only affect fetches made afterwards, so they
 * must come before the launch they are meant for.
 */
package com.garnenix.membersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import standin.server.StandInServer;

/** Issue 5, start and sign in: splash dialogs, login checks and paths, no environment selector in a release build, forgot data. */
@RunWith(RobolectricTestRunner.class)
public class StartSignInTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        // Clears the record of the latest dialog, so that awaitDialog only sees dialogs this test
        // shows.
        ShadowDialog.reset();
    }

    /**
     * Overwrites the value of every settings row whose configurationCode equals code; a code with
     * no row changes nothing.
     */
    private void setting(String code, String value) {
        for (JsonElement e : server.state().records("settings")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("configurationCode").getAsString().equals(code)) row.addProperty("value", value);
        }
    }

    /**
     * Controller of the last launched SplashActivity, kept so launch() can tear it down; JUnit
     * makes a new test instance for each test, so it starts out null.
     */
    private ActivityController<SplashActivity> launched;

    /** Launches the start screen; an earlier one, finished by its dialog, is closed first, so that only one start check runs. */
    private SplashActivity launch() {
        // The earlier controller is taken through pause, stop and destroy in that order, the order
        // the controller's lifecycle calls require after setup.
        if (launched != null) launched.pause().stop().destroy();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        launched = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        return launched.get();
    }

    /**
     * Reads the framework message view of a shown AlertDialog; callers cast the result of
     * awaitDialog to the androidx AlertDialog before passing it in.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void maintenanceAndMandatoryUpdateStopTheStart() {
        // Maintenance is checked first: with UNDER_MAINTENANCE true, the splash shows the
        // maintenance message, and its positive button finishes the activity.
        setting("UNDER_MAINTENANCE", "true");
        SplashActivity splash = launch();
        AlertDialog dialog = (AlertDialog) StartApp.awaitDialog();
        assertEquals(splash.getString(R.string.under_maintenance), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // Second case in the same test: the dialog record is cleared and maintenance is turned off
        // so the version check is reached, and MANDATORY_VERSION 1.30.0 is expected to give the
        // mandatory-update message with a download button.
        ShadowDialog.reset();
        setting("UNDER_MAINTENANCE", "false");
        setting("MANDATORY_VERSION", "1.30.0");
        splash = launch();
        dialog = (AlertDialog) StartApp.awaitDialog();
        assertEquals(splash.getString(R.string.error_incorrect_mandatory_version), message(dialog));
        assertEquals(splash.getString(R.string.download_version), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void acceptedOptionalUpdateGoesOnToLogin() {
        // A CURRENT_VERSION of 1.29.0 is expected to give the optional-update message; its
        // negative button lets the start go on to LoginActivity while the splash finishes.
        setting("CURRENT_VERSION", "1.29.0");
        SplashActivity splash = launch();
        AlertDialog dialog = (AlertDialog) StartApp.awaitDialog();
        assertEquals(splash.getString(R.string.error_incorrect_version), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(StartApp.awaitStarted(LoginActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void networkErrorShowsTheErrorThenLogin() {
        // With the server stopped, requests cannot connect; after the network error dialog is
        // confirmed, the splash still goes on to LoginActivity.
        server.stop();
        SplashActivity splash = launch();
        AlertDialog dialog = (AlertDialog) StartApp.awaitDialog();
        assertEquals(splash.getString(R.string.error_network), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(StartApp.awaitStarted(LoginActivity.class));
    }

    @Test
    public void failedSettingsFetchShowsTheErrorThenLogin() {
        // Runs once per settings scope; server.reset() restores the full data before each pass, so
        // only one scope is missing at a time.
        for (String scope : new String[]{"101", "103"}) {
            server.reset();
            ShadowDialog.reset();
            // Rows are removed through the iterator, which lets them be dropped while looping over
            // the same list.
            for (Iterator<JsonElement> rows = server.state().records("settings").iterator(); rows.hasNext(); ) {
                if (rows.next().getAsJsonObject().get("scopeCode").getAsString().equals(scope)) rows.remove();
            }
            SplashActivity splash = launch();
            AlertDialog dialog = (AlertDialog) StartApp.awaitDialog();
            // The scope is the assertion message, so a failure names which missing scope caused
            // it.
            assertEquals(scope, splash.getString(R.string.error_network), message(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNotNull(StartApp.awaitStarted(LoginActivity.class));
        }
    }

    /**
     * Builds a fresh LoginActivity, fills both fields and presses sign in; it returns at once, so
     * callers wait for the outcome themselves.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    @Test
    public void emptyUsernameAndShortPasswordAreRefused() {
        // An empty username and the five-character password are refused on the spot: each field
        // gets its error text and no service is started.
        LoginActivity login = login("", "short");
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }

    @Test
    public void loginWithRememberMeReachesHome() {
        // Presetting the last user id, turning AskSecurityQuestion off and setting the question
        // expiry to 90 keeps the security-question step away, so the login is expected to go
        // straight to HomeActivity.
        Helper.setLastUserIdLog(app, server.state().member("ana.rivera").userId);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AskSecurityQuestion", false).commit();
        Helper.setSecurityQuestionExpirationDate(app, "90");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.chk_remermber_user)).setChecked(true);
        ((EditText) login.findViewById(R.id.username)).setText("ana.rivera");
        ((EditText) login.findViewById(R.id.password)).setText("Member#101");
        login.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(StartApp.awaitStarted(HomeActivity.class));
        assertTrue(Helper.getRememberMeStatus(app));

        // The remembered username is written directly; the new LoginActivity is expected to fill
        // the username field and tick the checkbox from it.
        Helper.setRememberMeUsername(app, "ana.rivera");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ana.rivera", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chk_remermber_user)).isChecked());
    }

    @Test
    public void dueSecurityQuestionIsAnsweredThenHome() {
        // Without the presets of the remember-me test, the security question is due after login.
        login("ana.rivera", "Member#101");
        Intent question = StartApp.awaitStarted(SecurityQuestionActivity.class);
        // The question id picks the answer to type: any id other than 1 or 2 uses the third
        // answer, and a missing extra reads as 0.
        int id = question.getIntExtra("securityQuestionId", 0);
        String answer = id == 1 ? "Canela" : id == 2 ? "Utuado" : "Mofongo";

        SecurityQuestionActivity screen = Robolectric.buildActivity(SecurityQuestionActivity.class, question).setup().get();
        assertEquals(question.getStringExtra("securityQuestionText"), ((TextView) screen.findViewById(R.id.security_question_text)).getText().toString());
        ((EditText) screen.findViewById(R.id.security_answer)).setText(answer);
        screen.findViewById(R.id.security_answer_btn).performClick();
        assertNotNull(StartApp.awaitStarted(HomeActivity.class));
        // The default of true means that a missing key would fail the check, so the answer must
        // have written false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AskSecurityQuestion", true));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // A wrong password is sent to the server, so the dialog text only has to be non-empty and
        // differ from the generic network error.
        login("ana.rivera", "Wrong#999");
        AlertDialog dialog = (AlertDialog) StartApp.awaitDialog();
        assertFalse(message(dialog).isEmpty());
        assertFalse(message(dialog).equals(app.getString(R.string.error_network)));
    }

    @Test
    public void releaseBuildOpensNoEnvironmentSelector() {
        // The password is built from the current date, as the format below shows, so the test does
        // not depend on the day it runs.
        Date now = new Date();
        String password = String.format(Locale.getDefault(), "%d%d%d",
                Integer.parseInt(DateFormat.format("MM", now).toString()) * 2,
                Integer.parseInt(DateFormat.format("dd", now).toString()) * 2,
                Integer.parseInt(DateFormat.format("yy", now).toString()) * 2);
        login("acmedevenvs", password);
        // Idling runs any dialog the login posts; the latest dialog must be absent or lack the
        // environment radio group, and the selected environment must stay PROD.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.environmentsRadioGroup) == null);
        assertEquals(EnvironmentUtils.Environment.PROD, EnvironmentUtils.Environment.selectedEnvironment);
    }

    @Test
    public void forgotUsernameAndPasswordOpenTheSentScreen() {
        // Another app in front, or a rotation, while the reminder is sent: the result still opens the sent screen.
        for (boolean recreate : new boolean[]{false, true}) {
            ActivityController<ForgotDataActivity> forgot = Robolectric.buildActivity(ForgotDataActivity.class).setup();
            ((EditText) forgot.get().findViewById(R.id.email)).setText("ana.rivera@example.test");
            forgot.get().findViewById(R.id.forgot_data_password_btn).performClick();
            if (recreate) forgot.recreate(); else forgot.pause().stop();
            assertNotNull(StartApp.awaitStarted(ForgotDataSentActivity.class));
            // After recreate, the new instance is resumed, so it is paused and stopped before
            // destroy; the first pass did this already at the click.
            if (recreate) forgot.pause().stop();
            forgot.destroy();
        }
        // Each button sends its own kind, which the sent screen receives as DATA_TYPE_SENT and
        // uses to pick the matching text.
        for (String type : new String[]{"username", "password"}) {
            ForgotDataActivity forgot = Robolectric.buildActivity(ForgotDataActivity.class).setup().get();
            ((EditText) forgot.findViewById(R.id.email)).setText("ana.rivera@example.test");
            forgot.findViewById(type.equals("username") ? R.id.forgot_data_username_btn : R.id.forgot_data_password_btn).performClick();
            Intent sent = StartApp.awaitStarted(ForgotDataSentActivity.class);
            assertEquals(type, sent.getStringExtra("DATA_TYPE_SENT"));
            ForgotDataSentActivity screen = Robolectric.buildActivity(ForgotDataSentActivity.class, sent).setup().get();
            assertEquals(screen.getString(type.equals("username") ? R.string.forgot_data_sent_username : R.string.forgot_data_sent_password),
                    ((TextView) screen.findViewById(R.id.forgot_data_sent_text)).getText().toString());
        }
    }
}
