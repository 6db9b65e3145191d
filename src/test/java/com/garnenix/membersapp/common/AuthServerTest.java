package com.garnenix.membersapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.handlers.ActionGetGeneralSettingsHandler;
import com.garnenix.membersapp.common.handlers.ActionRegistrateBeneficiaryHandler;
import com.garnenix.membersapp.common.handlers.ActionValidateMemberIdHandler;
import com.garnenix.membersapp.common.handlers.ActionValidateUsernameAvailability;
import com.garnenix.membersapp.common.responses.ConfigurationParameter;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.network.RestAPIClient;
import com.garnenix.membersapp.profile.RegisterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/** Login, settings, forgot data, registration, security question and caregiver members against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthServerTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        RegisterManager.cleanInstance();
    }

    private int result(String name) {
        StandIn.runServices();
        return StandIn.awaitBroadcast(name).getIntExtra("result", -1);
    }

    @Test
    public void loginStoresProfileAndWrongPasswordGivesServerMessage() {
        StandIn.signIn("ana.rivera", "Member#101");
        assertEquals("ana.rivera", User.getInstance().getUsername());
        assertEquals("bp-7f3a91c2", User.getInstance().getBeneficiaryProtectedId());
        assertTrue(User.getInstance().isMember());

        MMMIntentService.startActionLoginUser(app, "ana.rivera", "wrong");
        StandIn.runServices();
        Intent failed = StandIn.awaitBroadcast("userLogin");
        assertEquals(8, failed.getIntExtra("result", -1));
        assertEquals("The user name or password is incorrect.", failed.getStringExtra("result_error_description"));
    }

    @Test
    public void settingsGiveAppIdThreeAndMaintenanceGivesOne() {
        MMMIntentService.startActionClientAuthorization(app);
        assertEquals(5, result("clientAuthorization"));
        fetchGeneralSettings();
        assertEquals(3, result("appId"));
        assertEquals("3", Helper.getATuMesaOrderDaysDeliver(app));
        assertTrue(Helper.getQRCodeInLogin(app));

        for (JsonElement e : server.state().records("settings")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("configurationCode").getAsString().equals("UNDER_MAINTENANCE")) row.addProperty("value", "true");
        }
        fetchGeneralSettings();
        assertEquals(1, result("appId"));
    }

    private void fetchGeneralSettings() {
        new RestAPIClient(new RestApiClientInt<List<ConfigurationParameter>>() {
            @Override
            public void response(List<ConfigurationParameter> response) {
                new ActionGetGeneralSettingsHandler(app).processGeneralSettingsReponse(response);
            }

            @Override
            public void failure() { }

            @Override
            public void failure(List<ConfigurationParameter> response) { }
        }, app).getConfigurations("101");
    }

    @Test
    public void forgotUsernameAndPasswordByEmail() {
        MMMIntentService.startActionForgotUsernameRequested(app, "ana.rivera@example.test");
        assertEquals(6, result("forgotPassword"));
        MMMIntentService.startActionForgotPasswordRequested(app, "luis.ortiz@example.test");
        assertEquals(6, result("forgotPassword"));
        assertEquals(2, server.state().records("outbox").size());

        MMMIntentService.startActionForgotUsernameRequested(app, "nobody@example.test");
        StandIn.runServices();
        Intent unknown = StandIn.awaitBroadcast("forgotPassword");
        assertEquals(8, unknown.getIntExtra("result", -1));
        assertTrue(unknown.getStringExtra("result_error_description").contains("nobody@example.test"));
        MMMIntentService.startActionForgotPasswordRequested(app, "nobody@example.test");
        assertEquals(8, result("forgotPassword"));
    }

    @Test
    public void registrationValidatesAndCreatesAnAccountThatLogsIn() {
        RestApiManager.validateMemberId(app, "M10000104", new ActionValidateMemberIdHandler(app));
        assertEquals(9, result("memberId"));
        RestApiManager.validateMemberId(app, "X0000000", new ActionValidateMemberIdHandler(app));
        Intent unknown = StandIn.awaitBroadcast("memberId");
        assertEquals(10, unknown.getIntExtra("result", -1));
        assertFalse(unknown.getBooleanExtra("data-registered", true));
        RestApiManager.validateUsernameAvailability(app, "ana.rivera", new ActionValidateUsernameAvailability(app));
        assertEquals(14, result("usernameAvailability"));

        RegisterManager.getInstance().setAffiliateCardNumber("M10000104");
        RestApiManager.registrateBeneficiaryAccount(app, "1950-08-09", "7875550104", "00961", "rosa.vega", "rosa.vega@example.test",
                "Rosa2024x", "Rosa2024x", "1", "2", "3", "Luna", "Bayamon", "Tercel", new ActionRegistrateBeneficiaryHandler(app));
        assertEquals(18, result("beneficiaryAccount"));
        RestApiManager.validateMemberId(app, "M10000104", new ActionValidateMemberIdHandler(app));
        Intent registered = StandIn.awaitBroadcast("memberId");
        assertEquals(10, registered.getIntExtra("result", -1));
        assertTrue(registered.getBooleanExtra("data-registered", false));
        StandIn.signIn("rosa.vega", "Rosa2024x");
        assertEquals("bp-5d02a7e9", User.getInstance().getBeneficiaryProtectedId());
    }

    @Test
    public void securityQuestionOfTheSignedInUser() {
        StandIn.signIn("ana.rivera", "Member#101");
        MMMIntentService.startActionUserSecurityQuestion(app);
        StandIn.runServices();
        Intent question = StandIn.awaitBroadcast("userSecurityQuestion");
        assertEquals(20, question.getIntExtra("result", -1));
        int id = question.getIntExtra("securityQuestionId", -1);
        assertTrue(id == 1 || id == 2 || id == 4);
        assertFalse(question.getStringExtra("securityQuestionText").isEmpty());
    }

    @Test
    public void myMembersAreStoredOnUser() {
        StandIn.signIn("carmen.diaz", "Caregiver#103");
        MMMIntentService.startActionGetMyMembers(app);
        assertEquals(28, result("getMyMembers"));
        assertEquals(2, User.getInstance().getMembers().size());
        assertEquals("bp-2c8e0d47", User.getInstance().getMembers().get(1).getBeneficiaryProtectedId());

        CaregiverManager.getInstance().setMemberProfileId("bp-2c8e0d47", app);
        assertEquals(50102, CaregiverManager.getInstance().getMemberBeneficiaryId());
        assertEquals("bp-2c8e0d47", User.getInstance().getBeneficiaryProtectedIdForATuMesa());
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        assertEquals("Carmen Diaz", CaregiverManager.getInstance().getDisplayName());
    }
}
