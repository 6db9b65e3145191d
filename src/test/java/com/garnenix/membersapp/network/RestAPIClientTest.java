/*
 * Exercises the app's networking against the StandIn server, with the same member signed in before
 * every test. RestApiManager jobs are started one at a time, and each outcome is read from the
 * broadcast named after the job. The tests then check what the job stored in the User singleton
 * and in Helper flags. Other calls build services straight from RetrofitClientInstance and run
 * them synchronously through the retrofit helper. The last test inspects the interceptors of both
 * OkHttp clients.
 */
package com.garnenix.membersapp.network;

import static org.junit.Assert.*;

import android.content.Context;

import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.RestApiManager;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.interfaces.DynamicMenuLinksInterface;
import com.garnenix.membersapp.interfaces.FAQInterface;
import com.garnenix.membersapp.interfaces.UserSettingsInterface;
import com.garnenix.membersapp.model.FAQModels.FAQRequestModel;
import com.garnenix.membersapp.model.RequestDynamicMenuLinks;
import com.garnenix.membersapp.model.UserSettingsModels.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import retrofit2.Response;

/** RestApiManager jobs and the direct Retrofit calls against the stand-in, signed in as a member. */
@RunWith(RobolectricTestRunner.class)
public class RestAPIClientTest {
    /**
     * Robolectric's application context, passed to every job and every Retrofit builder.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server is set up first and the sign-in follows, so each test begins signed in as the
        // same member.
        StandIn.server();
        StandIn.signIn("ana.rivera", "Member#101");
    }

    /**
     * Runs the call synchronously on the test thread. Any status outside 200–299 fails with the
     * code as the message, so a 404 fails with "404". Otherwise the parsed body is returned.
     */
    private static <T> T retrofit(retrofit2.Call<T> call) throws Exception {
        Response<T> r = call.execute();
        assertTrue(r.code() + "", r.isSuccessful());
        return r.body();
    }

    @Test
    public void profileAndHealthJobsStoreTheirData() {
        // The job's outcome arrives as a broadcast carrying an int "result" extra. The 0 default
        // means a broadcast without that extra fails the comparison. Each broadcast is awaited
        // before the next job starts.
        RestApiManager.getBenefitsPlan(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getBenefitsPlan").getIntExtra("result", 0));
        // Reading the plan back through User shows the job stored its parsed answer, not only
        // broadcast a code.
        assertTrue(User.getInstance().getBeneficiary().getProduct().getIsOTC());

        RestApiManager.getPersonalInformation(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getPersonalInformation").getIntExtra("result", 0));
        assertEquals("7875550101", User.getInstance().getMainPhoneNumber());

        RestApiManager.getClinicalInformation(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getClinicalInformation").getIntExtra("result", 0));

        RestApiManager.getPcpMedications(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getPcpMedications").getIntExtra("result", 0));
        // Some jobs also set a flag in Helper, and it must be set after a completed fetch.
        assertTrue(Helper.getPcpMedicationsFlagStatus(ctx));

        RestApiManager.getPreventiveCare(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getPreventiveCare").getIntExtra("result", 0));
        assertEquals(2, User.getInstance().getBeneficiary().getPreventiveCareMeasures().size());

        // The same value 1 is passed when reading the encounters and their flag back, since both
        // are keyed by it.
        RestApiManager.getEncounters(ctx, null, 1);
        assertEquals(28, StandIn.awaitBroadcast("getEncounters").getIntExtra("result", 0));
        assertEquals(2, User.getInstance().getBeneficiary().getEncounters(1).size());
        assertTrue(Helper.getEncountersFlagStatus(ctx, 1));
    }

    @Test
    public void aBeneficiaryNotInYourCareFailsWithEight() {
        // A beneficiary id that is not the signed-in member's makes the job report 8, and it
        // leaves the preventive care flag false.
        User.getInstance().setBeneficiaryProtectedId("bp-2c8e0d47");
        RestApiManager.getPreventiveCare(ctx, null);
        assertEquals(8, StandIn.awaitBroadcast("getPreventiveCare").getIntExtra("result", 0));
        assertFalse(Helper.getPreventiveCareFlagStatus(ctx));
    }

    @Test
    public void faqDynamicLinksAndUserSettingsRoundTrip() throws Exception {
        // Services are created from the user Retrofit instance and called directly, with no
        // RestApiManager or broadcast involved.
        retrofit2.Retrofit user = RetrofitClientInstance.getRetrofitUserInstance(ctx);
        FAQRequestModel f = new FAQRequestModel();
        f.setApplicationDomainId(1);
        f.setCategoryId(1);
        f.setLineOfBusinessId(1);
        assertEquals(2, retrofit(user.create(FAQInterface.class).getFAQs(f)).getFrequentlyAskedQuestions().size());

        RequestDynamicMenuLinks links = new RequestDynamicMenuLinks();
        links.BeneficiaryId = User.getInstance().getBeneficiaryId();
        assertEquals(2, retrofit(user.create(DynamicMenuLinksInterface.class).getDynamicMenuLinks(links)).DynamicMenuLinks.size());

        UserSettingsInterface settings = user.create(UserSettingsInterface.class);
        // Round trip: read the list, change the first value from es-US to en-US, send the whole
        // list back, and read again to see the change kept.
        ArrayList<UserSettings> list = retrofit(settings.getUserSettings());
        assertEquals("es-US", list.get(0).getValue());
        list.get(0).setValue("en-US");
        retrofit(settings.setUserSettings(list));
        assertEquals("en-US", retrofit(settings.getUserSettings()).get(0).getValue());
    }

    @Test
    public void aReleaseBuildLogsNoBodies() {
        // callFactory() is cast to OkHttpClient. Any HttpLoggingInterceptor among its application
        // interceptors must be at Level.NONE. A client with no such interceptor passes without an
        // assertion.
        for (retrofit2.Retrofit r : new retrofit2.Retrofit[]{RetrofitClientInstance.getRetrofitUserInstance(ctx), RetrofitClientInstance.getRetrofitClientInstance(ctx)})
            for (okhttp3.Interceptor i : ((okhttp3.OkHttpClient) r.callFactory()).interceptors())
                if (i instanceof okhttp3.logging.HttpLoggingInterceptor) assertEquals(okhttp3.logging.HttpLoggingInterceptor.Level.NONE, ((okhttp3.logging.HttpLoggingInterceptor) i).getLevel());
    }
}
