/*
 * Runs the health, services and rewards actions of MMMIntentService against StandInServer for a
 * signed-in member. It then checks both the broadcast result and what the handlers stored on the
 * User singleton, its Beneficiary and the Helper flags. setUp signs in before every test, so each
 * action carries a user token. result() waits for the broadcast of one action and returns its
 * result extra, or -1 when the extra is missing. Failure cases repeat an action with an unknown
 * id, a repeated submission or a cleared token, and expect the failure code and, where checked,
 * the fail-reasons text.
 */
package com.garnenix.membersapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.math.BigInteger;

import standin.server.StandInServer;

/** Health, services and rewards calls (HttpUtils handlers) through MMMIntentService against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthServicesTest {
    /**
     * Protected beneficiary id of the member signed in by setUp, passed to every action that takes
     * a beneficiary.
     */
    private static final String ANA = "bp-7f3a91c2";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn("ana.rivera", "Member#101");
    }

    private static int result(String action) {
        return StandIn.awaitBroadcast(action).getIntExtra("result", -1);
    }

    /**
     * Read after each broadcast, since the handlers store their data on the User singleton's
     * beneficiary.
     */
    private static Beneficiary beneficiary() {
        return User.getInstance().getBeneficiary();
    }

    @Test
    public void starsAndPcpAreStoredWithTheirFlags() {
        MMMIntentService.startActionGetStarsInformation(app, ANA);
        assertEquals(28, result("getStarsInformation"));
        assertEquals(3.0f, User.getInstance().getStarsInfo().getStarsRating(), 0.001f); // 3 of 5 measures done
        assertEquals(5, User.getInstance().getStarsInfo().getStarMeasures().size());
        assertTrue(Helper.getStarsInformationFlagStatus(app));

        MMMIntentService.startActionGetPCP(app, ANA);
        assertEquals(28, result("getPCP"));
        assertEquals("Dra. Elena Marrero", User.getInstance().getAffiliatesPcp().getName());
        assertTrue(Helper.getPCPFlagStatus(app));
        assertFalse(Helper.getPcpEmpty());

        // Signing in as a second member replaces the data on the User singleton; the same action
        // then sets the empty-PCP flag instead of storing a name.
        StandIn.signIn("luis.ortiz", "Member#102"); // no PCP on file
        MMMIntentService.startActionGetPCP(app, "bp-2c8e0d47");
        assertEquals(28, result("getPCP"));
        assertTrue(Helper.getPcpEmpty());
    }

    @Test
    public void oneEncounterCarriesItsExtra() {
        MMMIntentService.startActionGetEncounter(app, "enc-9003");
        Intent done = StandIn.awaitBroadcast("getEncounter");
        assertEquals(28, done.getIntExtra("result", -1));
        // The encounter arrives as a serializable broadcast extra and is also stored on the
        // beneficiary; both must be the same encounter, with the star rating matching that of its
        // rated encounter.
        BeneficiaryEncounter encounter = (BeneficiaryEncounter) done.getSerializableExtra("BeneficiaryEncounter");
        assertEquals(9003, encounter.getEncounterId());
        assertEquals(encounter.getRatedEncounter().getStarsRating(), (int) encounter.getStarsRating());
        assertNotNull(encounter.getPcp().getName());
        assertEquals(encounter.getEncounterId(), beneficiary().getEncounter().getEncounterId());
    }

    @Test
    public void anEncountersFailureArrivesAsGetEncountersNotPreventiveCare() {
        server.state().tokens.clear(); // the app still holds its token; the server no longer knows it
        MMMIntentService.startActionGetEncounters(app, ANA, Constants.EncounterType.PCP);
        Intent failed = StandIn.awaitBroadcast("getEncounters");
        assertEquals(8, failed.getIntExtra("result", -1));
        // Every broadcast sent during the test is scanned, so a failure also sent under the
        // preventive-care action would be caught even though the encounters broadcast went out.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertFalse(i.getAction(), (StandIn.ACTION_PREFIX + "getPreventiveCare").equals(i.getAction()));
        }
    }

    @Test
    public void labResultListAndDetailWithHistory() {
        MMMIntentService.startActionGetLabResultList(app, ANA);
        assertEquals(28, result("getLabResultList"));
        assertEquals(3, beneficiary().getLabResults().size());
        assertTrue(Helper.getLabResultListFlagStatus(app));

        // Index 2 is the last of the three listed samples, and its detail is expected to carry a
        // history of all three.
        String latest = beneficiary().getLabResults().get(2).getSampleProtectedId();
        MMMIntentService.startActionGetLabResultDetail(app, ANA, latest);
        assertEquals(28, result("getLabResultDetail"));
        LaboratoryTest glucose = beneficiary().getLaboratoryTests().get(0);
        assertEquals("Glucose", glucose.getTestName());
        assertEquals("92", glucose.getLastResult());
        assertEquals(3, glucose.getTestHistory().size()); // the three samples up to this one

        MMMIntentService.startActionGetLabResultDetail(app, ANA, "ls-unknown");
        Intent refused = StandIn.awaitBroadcast("getLabResultDetail");
        assertEquals(8, refused.getIntExtra("result", -1));
        // For a lab detail refusal, fail-reasons carries the server's own text.
        assertEquals("No lab sample ls-unknown.", refused.getStringExtra("fail-reasons"));
    }

    @Test
    public void servicesBalancesReimbursementsAndReferrals() {
        MMMIntentService.startActionGetDedTracking(app, ANA);
        assertEquals(28, result("getDedTracking"));
        assertEquals("moop", beneficiary().getBenefitBalances("moop").get(0).getProductBenefitKey());
        MMMIntentService.startActionGetPharmacyDedTrack(app, ANA);
        assertEquals(28, result("getPharmacyDedTrack"));
        // compareTo is used because BigDecimal.equals also compares scale, so 240 and 240.00 would
        // not be equal.
        assertEquals(0, new BigDecimal("240").compareTo(beneficiary().getBenefitBalances("pharmacy").get(0).getAccumulativeBalance()));
        MMMIntentService.startActionGetVisionCoverage(app, ANA);
        assertEquals(28, result("getVisionCoverage"));
        assertEquals(1, beneficiary().getBenefitBalances("vision").size());
        MMMIntentService.startActionGetOtcBalance(app, ANA);
        assertEquals(28, result("getOtcBalance"));
        assertEquals(178.0, beneficiary().getOtcBalance().getAvailableAmount(), 0.001); // 300 less 122 spent
        // 122 spent of 300 is 40.67 percent, which the app reports as 41.
        assertEquals(41, beneficiary().getOtcBalance().getAmountPercentage());
        assertEquals(3, beneficiary().getOtcBalance().getDetailses().size());
        MMMIntentService.startActionGetReimbursement(app, ANA);
        assertEquals(28, result("getReimbursement"));
        assertEquals(3, beneficiary().getServiceList("reimbursements").size());
        MMMIntentService.startActionGetReferrals(app, ANA);
        assertEquals(28, result("getReferrals"));
        assertEquals(3, beneficiary().getServiceList("referrals").size());
        // Provider detail takes a numeric provider id, not a beneficiary id.
        MMMIntentService.startActionGetProviderDetail(app, 9002);
        assertEquals(28, result("getProviderDetail"));
        assertEquals("Cardiology", User.getInstance().getProviderDetail().getSpecialty());

        MMMIntentService.startActionGetProviderDetail(app, 1); // unknown: error body without isValid
        Intent refused = StandIn.awaitBroadcast("getProviderDetail");
        assertEquals(8, refused.getIntExtra("result", -1));
        // With an error body that has no isValid, fail-reasons holds the generic network error
        // string instead of server text.
        assertEquals(app.getString(R.string.error_network), refused.getStringExtra("fail-reasons"));
    }

    @Test
    public void rewardsListsAndACompletedActivityAddsPoints() {
        MMMIntentService.startActionGetRewardsList(app);
        assertEquals(28, result("getRewardsList"));
        assertEquals(4, beneficiary().getRewards().size());
        assertEquals(BigInteger.valueOf(175), User.getInstance().getTotalRewardsPoints()); // 275 earned, 100 redeemed
        MMMIntentService.startActionGetRedeemedRewards(app, ANA);
        assertEquals(28, result("getRedeemedRewards"));
        assertEquals("Pharmacy gift card $10", beneficiary().getRedeemedRewards().get(0).getName());
        MMMIntentService.startActionGetActivitiesList(app);
        assertEquals(28, result("getActivitiesList"));
        assertEquals(4, beneficiary().getServiceList("activities").size());

        // Submitting the code adds its 100 points, raising the total from 175 to 275, and the
        // completed list then has four entries.
        MMMIntentService.startActionSubmitCompletedActivity(app, ANA, "QR-DSME-2026");
        Intent done = StandIn.awaitBroadcast("submitCompletedActivity");
        assertEquals(28, done.getIntExtra("result", -1));
        assertEquals(100, done.getIntExtra("pointsEarned", -1));
        assertEquals(BigInteger.valueOf(275), User.getInstance().getTotalRewardsPoints());
        MMMIntentService.startActionGetCompletedActivities(app, ANA);
        assertEquals(28, result("getCompletedActivities"));
        assertEquals(4, beneficiary().getServiceList("completedActivities").size());

        // The same code submitted again is refused with the failure code.
        MMMIntentService.startActionSubmitCompletedActivity(app, ANA, "QR-DSME-2026");
        assertEquals(8, result("submitCompletedActivity"));
    }

    @Test
    public void removeCaregiverIsADeleteThatUnlinks() {
        // Counting before the call checks that exactly one link is removed, whatever the seed data
        // holds; removing the same user again fails because the link is gone.
        int before = server.state().records("caregiverMembers").size();
        MMMIntentService.startActionRemoveCaregiver(app, "103"); // carmen.diaz's user id
        assertEquals(28, result("removeCaregiver"));
        assertEquals(before - 1, server.state().records("caregiverMembers").size());
        MMMIntentService.startActionRemoveCaregiver(app, "103");
        assertEquals(8, result("removeCaregiver"));
    }
}
