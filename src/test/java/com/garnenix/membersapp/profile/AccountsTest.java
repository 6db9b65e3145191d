/*
 * Drives the registration wizard, the profile's conversion buttons, and the My members, Profile,
 * Home and Rewards screens end to end under Robolectric, with StandIn answering the network jobs.
 * Each step follows one pattern: act on a view, then wait with await for the named broadcast,
 * which also idles the main looper so the screen has handled it. Then the result code and what the
 * screen shows are checked. Robolectric does not launch the activities a screen starts. Instead,
 * started() takes the wanted Intent off the application's queue and the test builds that activity
 * itself.
 */
package com.garnenix.membersapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.ForgotDataActivity;
import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.LoginActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.RegistrationSucessActivity;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.directoryActivities.DirectoryHomeActivity;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.rewardsActivities.RewardsHomeActivity;
import com.garnenix.membersapp.servicesActivities.PreauthorizationActivity;
import com.garnenix.membersapp.servicesActivities.ServicesHomeActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.ClinicalInfoActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyMembersActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyStarsActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.ProfileActivity;
import com.ixderen.pinlocklib.PinLockActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** Issue 9: registration, conversions, my members, profile and rewards against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The shadow of this application records started activities, services, broadcasts and
     * registered receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        // The registration answers live in the RegisterManager singleton across activities. They
        // are reset here so that values such as the card number do not carry from one test into
        // the next.
        RegisterManager.cleanInstance();
        PinLockActivity.logout(app);
        // Clears the member selection a caregiver can make, which the read-only test sets.
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        // Drains the started-activity queue, so started() later sees only intents from the current
        // test.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private static void idle() {
        // Runs every task posted to the main looper. Fragment swaps, broadcast handling and
        // dialogs only take effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View step(RegistrationActivity reg) {
        // Idles first because the wizard swaps steps with fragment transactions posted to the main
        // looper. Only after that does the frame hold the current step's fragment.
        idle();
        return reg.getSupportFragmentManager().findFragmentById(R.id.register_frame_layout).getView();
    }

    /** Fills the current step's fields (id, text, id, text, …) and presses its continue button. */
    static View fill(RegistrationActivity reg, Object... fields) {
        View v = step(reg);
        // Arguments come in pairs of view id and text. An odd count throws at fields[i + 1], and a
        // wrong type throws ClassCastException. With no arguments it only presses continue.
        for (int i = 0; i < fields.length; i += 2) ((EditText) v.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        // Every step's layout puts its continue button under the same id.
        v.findViewById(R.id.btn_register_continue).performClick();
        return v;
    }

    /** Waits for the broadcast, lets the screen handle it, and returns its result code. */
    private static int await(String name) {
        // The -1 default never equals a code the tests expect. A broadcast without a result extra
        // therefore fails the assertion instead of passing by chance.
        int result = StandIn.awaitBroadcast(name).getIntExtra("result", -1);
        // Idling after the broadcast lets the activity's receiver run, so the screen shows the
        // outcome before the test inspects it.
        idle();
        return result;
    }

    /** Home's "Members under my care" card, once Home has built its menu; null when the menu has none. */
    private View underMyCare(Intent toHome) {
        // PicassoProvider is set up before Home is built, because Home's menu cards are bound
        // while it loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        RecyclerView menu = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get().findViewById(R.id.rv_home);
        // The menu fills asynchronously. The loop alternates idling the looper and running queued
        // services until the adapter has items or 10 seconds pass. After a timeout, the search
        // below finds no card and returns null.
        long end = System.currentTimeMillis() + 10_000;
        while (menu.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            idle();
            StandIn.runServices();
        }
        // RecyclerView binds view holders only during layout. Measuring and laying it out at 1080
        // by 20000 pixels leaves room for every card. Without that,
        // findViewHolderForAdapterPosition would return null for rows that are not laid out.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 20000);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View card = menu.findViewHolderForAdapterPosition(i).itemView;
            // A card is matched by its title against the home_button_afiliate string, not by its
            // position.
            if (app.getString(R.string.home_button_afiliate).equals(((TextView) card.findViewById(R.id.tv_title)).getText().toString())) return card;
        }
        return null;
    }

    private static String alert() {
        // The latest dialog must be showing. Dismissing it after reading the message lets the next
        // alert() see a newer dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    private Intent started(Class<? extends Activity> type) {
        Intent next;
        StringBuilder seen = new StringBuilder();
        // Consumes queue entries until one targets the wanted class. Entries passed over are
        // dropped from the queue but listed in the failure message. An exhausted queue with no
        // match fails.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) return next;
            seen.append(next).append(' ');
        }
        throw new AssertionError("no " + type.getSimpleName() + " started; " + seen);
    }

    private void securityQuestions(RegistrationActivity reg) {
        View v = step(reg);
        // The three spinners get the distinct positions 1, 2 and 3, so no question is chosen
        // twice.
        for (int i = 0; i < 3; i++) {
            ((Spinner) v.findViewById(new int[]{R.id.sp_register_question1, R.id.sp_register_question2, R.id.sp_register_question3}[i])).setSelection(i + 1);
        }
        // After the spinners are set, fill types the three answers and presses continue on the
        // same step.
        fill(reg, R.id.et_register_answer1, "Canela", R.id.et_register_answer2, "Utuado", R.id.et_register_answer3, "Toyota");
    }

    /** A member the app created: Profile (PCP, clinical information), Health (stars) and Services (pre-authorizations) open with "Nothing to show yet.". */
    private void nothingToShowYet() {
        shadowOf(app).clearBroadcastIntents(); // earlier screens' answers
        // For a member the app has just created, Profile's PCP job completes and the PCP view
        // shows the empty_list string.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(28, await("getPCP"));
        assertEquals(app.getString(R.string.empty_list), ((TextView) profile.findViewById(R.id.profile_pcp)).getText().toString());
        // The clinical information row starts ClinicalInfoActivity. The test builds it from the
        // queued intent and waits for its job.
        profile.findViewById(R.id.profile_clinical_info).performClick();
        Robolectric.buildActivity(ClinicalInfoActivity.class, started(ClinicalInfoActivity.class)).setup();
        assertEquals(28, await("getClinicalInformation"));
        // Health and Services menus are tapped by item id. In emptyScreen, each started screen's
        // job is awaited before that screen is built and checked for its empty view.
        tap(Robolectric.buildActivity(HealthActivity.class).setup().get().findViewById(R.id.list_menu_health_home), "health_my_stars");
        emptyScreen("getStarsInformation", MyStarsActivity.class);
        tap(Robolectric.buildActivity(ServicesHomeActivity.class).setup().get().findViewById(R.id.list_menu_services_home), "services_preauthorizations");
        emptyScreen("getPreAuth", PreauthorizationActivity.class);
    }

    private static void tap(ListView menu, String id) {
        // Clicks through the ListView so its item-click listener runs. If no item has the id,
        // nothing is clicked and the caller's later started() check fails.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getId().equals(id)) menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
    }

    private void emptyScreen(String broadcast, Class<? extends Activity> screen) {
        // The broadcast name is the assertion message, so a failure names the job.
        assertEquals(broadcast, 28, await(broadcast));
        // android.R.id.empty is the list's empty view. It must be visible and show the empty_list
        // string.
        TextView empty = Robolectric.buildActivity(screen, started(screen)).setup().get().findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.empty_list), empty.getText().toString());
    }

    @Test
    public void memberRegistersFromLoginWithAScannedCard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Register on the login screen starts the wizard. Then come the member path and terms
        // acceptance, which writes acceptTerms into the default shared preferences.
        login.findViewById(R.id.register_button).performClick();
        ActivityController<RegistrationActivity> wizard = Robolectric.buildActivity(RegistrationActivity.class, started(RegistrationActivity.class)).setup();
        RegistrationActivity reg = wizard.get();
        step(reg).findViewById(R.id.btn_register_member).performClick();
        step(reg).findViewById(R.id.btn_accept_terms).performClick();
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("acceptTerms", false));

        // The card scan: camera permission, CardNumberScanActivity, card.io's number back in the member-id field.
        step(reg).findViewById(R.id.btn_scan_card).performClick();
        // The permission is granted on the shadow, and the result callback is then delivered by
        // hand with grant code 0, Android's PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        reg.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // The wizard starts the scan activity for a result, and the scan activity in turn starts
        // card.io for a result.
        Intent toScan = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(CardNumberScanActivity.class.getName(), toScan.getComponent().getClassName());
        CardNumberScanActivity scan = Robolectric.buildActivity(CardNumberScanActivity.class, toScan).setup().get();
        Intent toCardIo = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), toCardIo.getComponent().getClassName());
        CreditCard card = new CreditCard();
        card.cardNumber = "M10000104";
        // card.io's answer is delivered to the scan activity with the CreditCard under
        // EXTRA_SCAN_RESULT. The scan activity must then finish.
        shadowOf(scan).receiveResult(toCardIo, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
        assertTrue(scan.isFinishing());
        wizard.pause().resume(); // back from the scan: the member-id step shows the number
        assertEquals("M10000104", ((EditText) step(reg).findViewById(R.id.et_register_member_id)).getText().toString());

        // The scanned number is already in the field, so continue is pressed with no fields. The
        // member id job reports 9, and the beneficiary step that follows reports 11.
        fill(reg);
        assertEquals(9, await("memberId"));
        fill(reg, R.id.et_register_birth_date, "08/09/1950", R.id.et_register_phone, "(787) 555-0104", R.id.et_register_zip_code, "00961");
        assertEquals(11, await("beneficiaryInfo"));

        // Account step: a taken username, then passwords that differ, then a valid account.
        View account = step(reg);
        EditText username = account.findViewById(R.id.et_register_username);
        username.setText("luis.ortiz");
        // The availability check runs on focus loss. The listener is therefore called directly
        // with hasFocus false, because setting text alone does not trigger it.
        username.getOnFocusChangeListener().onFocusChange(username, false);
        // A taken username reports 14 and shows register_username_taken. A free one, two checks
        // below, reports 13 and shows register_username_available.
        assertEquals(14, await("usernameAvailability"));
        assertEquals(app.getString(R.string.register_username_taken), ((TextView) account.findViewById(R.id.tv_register_username_status)).getText().toString());
        username.setText("rosa.vega");
        username.getOnFocusChangeListener().onFocusChange(username, false);
        assertEquals(13, await("usernameAvailability"));
        assertEquals(app.getString(R.string.register_username_available), ((TextView) account.findViewById(R.id.tv_register_username_status)).getText().toString());
        // Mismatched passwords still go through the accountInfo job, which reports 16 and shows an
        // alert. Fixing only the confirmation field then gives 15, followed by 17 for the
        // questions step.
        fill(reg, R.id.et_register_email, "rosa@example.test", R.id.et_register_password, "Rosa2026x", R.id.et_register_confirm_password, "Rosa2026y");
        assertEquals(16, await("accountInfo"));
        assertEquals("The password and its confirmation differ.", alert());
        fill(reg, R.id.et_register_confirm_password, "Rosa2026x");
        assertEquals(15, await("accountInfo"));
        assertEquals(17, await("securityQuestions"));

        securityQuestions(reg);
        // The last step reports 18, starts the success screen and finishes the wizard. Signing in
        // with the new account then shows the member role.
        assertEquals(18, await("beneficiaryAccount"));
        started(RegistrationSucessActivity.class);
        assertTrue(reg.isFinishing());
        StandIn.signIn("rosa.vega", "Rosa2026x");
        assertTrue(User.getInstance().isMember());
        nothingToShowYet();

        // Directory → Providers directory opens with her plan's product (the address as settings 103 store it).
        Helper.setProvidersDirectoryUrl(app, "http://directory.test/?product=<IdProduct>");
        // The URL template holds a placeholder that the directory menu fills with the plan's
        // product id. So the plan job must finish and the adapter be set before the tap. Draining
        // the queue makes the next started intent the directory link.
        ListView menu = Robolectric.buildActivity(DirectoryHomeActivity.class).setup().get().findViewById(R.id.list_menu_directory_home);
        assertEquals(28, await("getBenefitsPlan"));
        StandIn.waitFor(() -> menu.getAdapter() != null);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        tap(menu, "menu_directory_directory");
        // The placeholder in the template is replaced by product 22.
        assertEquals("http://directory.test/?product=22", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void caregiverRegisters() {
        // The caregiver path needs an already registered member's id. The member id job reports 10
        // here, then the caregiver details step reports 24.
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        step(reg).findViewById(R.id.btn_register_caregiver).performClick();
        step(reg).findViewById(R.id.btn_accept_terms).performClick();
        fill(reg, R.id.et_register_member_id, "M10000101"); // a registered member: a caregiver goes on
        assertEquals(10, await("memberId"));
        fill(reg, R.id.et_register_first_name, "Marta", R.id.et_register_last_name, "Rivera", R.id.et_register_birth_date, "03/04/1975",
                R.id.et_register_zip_code, "00725", R.id.et_register_phone, "7875550199");
        assertEquals(24, await("caregiverInfo"));
        // The account step reports 15, the questions step opens with 17, and submitting the
        // answers creates the caregiver account with 26.
        fill(reg, R.id.et_register_username, "marta.rivera", R.id.et_register_email, "marta@example.test",
                R.id.et_register_password, "Marta2026", R.id.et_register_confirm_password, "Marta2026");
        assertEquals(15, await("accountInfo"));
        assertEquals(17, await("securityQuestions"));
        securityQuestions(reg);
        assertEquals(26, await("caregiverAccount"));
        started(RegistrationSucessActivity.class);

        // The new account signs in as a caregiver without a member role. Signing back in as the
        // member then shows her two caregivers, separated by a newline.
        StandIn.signIn("marta.rivera", "Marta2026");
        assertTrue(User.getInstance().isCaregiver());
        assertFalse(User.getInstance().isMember());
        StandIn.signIn("ana.rivera", "Member#101"); // her profile lists the new caregiver
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(28, await("getMyCaregivers"));
        assertEquals("Carmen Diaz\nMarta Rivera", ((TextView) profile.findViewById(R.id.profile_caregivers)).getText().toString());
    }

    @Test
    public void memberIdStepRefusesUnknownRegisteredAndBlockedMembers() {
        ActivityController<RegistrationActivity> wizard = Robolectric.buildActivity(RegistrationActivity.class).setup();
        // Inner and anonymous receiver classes share the wizard's class name as a prefix. Each
        // such receiver must be registered with RECEIVER_NOT_EXPORTED.
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) { // no other app's broadcasts
            if (r.broadcastReceiver.getClass().getName().startsWith(RegistrationActivity.class.getName())) assertTrue((r.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }
        step(wizard.get()).findViewById(R.id.btn_register_member).performClick();
        step(wizard.get()).findViewById(R.id.btn_accept_terms).performClick();
        // The recreated instance replaces the destroyed one, so every fill below acts on the new
        // activity.
        RegistrationActivity reg = wizard.recreate().get(); // rotated: still on the member id step

        // An unknown id reports 10 with the not-found alert, and it leaves RegisterManager's card
        // number empty.
        fill(reg, R.id.et_register_member_id, "M99999999");
        assertEquals(10, await("memberId"));
        assertEquals("The member id was not found in the plan.", alert());
        assertEquals("", RegisterManager.getInstance().getAffiliateCardNumber());

        // A blocked member's id also reports 10. Its dialog shows two phone strings and closes on
        // its accept button.
        fill(reg, R.id.et_register_member_id, "M10000106");
        assertEquals(10, await("memberId"));
        AlertDialog blocked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.edit_info_text_info_tel1), ((TextView) blocked.findViewById(R.id.tel1)).getText().toString());
        assertEquals(app.getString(R.string.edit_info_text_info_tel2), ((TextView) blocked.findViewById(R.id.tel2)).getText().toString());
        blocked.findViewById(R.id.edit_info_accept).performClick();
        assertFalse(blocked.isShowing());

        // An already registered member reports 10 with a message ending in recoverDataText. The
        // positive button starts ForgotDataActivity and finishes the wizard, which is still on the
        // member id step.
        fill(reg, R.id.et_register_member_id, "M10000102");
        assertEquals(10, await("memberId"));
        AlertDialog registered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) registered.findViewById(android.R.id.message)).getText().toString().endsWith(app.getString(R.string.recoverDataText)));
        registered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        started(ForgotDataActivity.class);
        assertTrue(reg.isFinishing());
        assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.register_frame_layout) instanceof MemberIdFragment);
    }

    /** Opens the profile and presses its conversion button, returning the wizard it starts. */
    private RegistrationActivity convertFromProfile(int button) {
        // The button must be visible before it is pressed, so a hidden conversion button fails
        // here rather than at started().
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(button).getVisibility());
        profile.findViewById(button).performClick();
        return Robolectric.buildActivity(RegistrationActivity.class, started(RegistrationActivity.class)).setup().get();
    }

    @Test
    public void conversionsAndAddingAMember() {
        StandIn.signIn("ana.rivera", "Member#101");
        // The wizard opened from Profile begins at the member id step. It reports 9 and 24, then
        // converts the member into a caregiver. Home must then show the caregiver card in the same
        // session.
        RegistrationActivity reg = convertFromProfile(R.id.profile_become_caregiver);
        fill(reg, R.id.et_register_member_id, "M10000104");
        assertEquals(9, await("memberId"));
        fill(reg, R.id.et_register_first_name, "Ana", R.id.et_register_last_name, "Rivera", R.id.et_register_zip_code, "00901", R.id.et_register_phone, "7875550101");
        assertEquals(24, await("caregiverInfo"));
        assertEquals(28, await("convertIntoCaregiver"));
        assertNotNull(underMyCare(started(HomeActivity.class))); // the new role's menu in the same session
        StandIn.signIn("ana.rivera", "Member#101");
        assertTrue(User.getInstance().isCaregiver() && User.getInstance().isMember());

        StandIn.signIn("carmen.diaz", "Caregiver#103");
        // The caregiver-to-member path ends in convertIntoBeneficiary and a new Home. The new
        // member's screens must then be empty.
        reg = convertFromProfile(R.id.profile_become_member);
        fill(reg, R.id.et_register_member_id, "M10000105");
        assertEquals(9, await("memberId"));
        fill(reg, R.id.et_register_birth_date, "01/27/1946", R.id.et_register_phone, "7875550105", R.id.et_register_zip_code, "00731");
        assertEquals(28, await("convertIntoBeneficiary"));
        started(HomeActivity.class);
        assertTrue(User.getInstance().isMember());
        nothingToShowYet();

        // Add a member: from My members' add button, the new link shows in the list fetched again.
        StandIn.signIn("carmen.diaz", "Caregiver#103");
        MyMembersActivity members = Robolectric.buildActivity(MyMembersActivity.class).setup().get();
        members.findViewById(R.id.btn_add_member).performClick();
        // The wizard opened by My members' add button finishes after addAffiliate. The refreshed
        // member list then holds three entries.
        reg = Robolectric.buildActivity(RegistrationActivity.class, started(RegistrationActivity.class)).setup().get();
        fill(reg, R.id.et_register_member_id, "M10000104");
        assertEquals(9, await("memberId"));
        fill(reg, R.id.et_register_birth_date, "08/09/1950", R.id.et_register_phone, "7875550104", R.id.et_register_zip_code, "00961");
        assertEquals(28, await("addAffiliate"));
        assertTrue(reg.isFinishing());
        assertEquals(28, await("getMyMembers"));
        started(MyMembersActivity.class);
        assertEquals(3, User.getInstance().getMembers().size()); // Ana, Luis and now Rosa
    }

    @Test
    public void caregiverOpensAMemberReadOnlyAndLeaves() {
        StandIn.signIn("carmen.diaz", "Caregiver#103");
        // underMyCare(null) builds Home with no intent. Clicking the card fetches the members and
        // starts My members.
        underMyCare(null).performClick();
        assertEquals(28, await("getMyMembers"));
        MyMembersActivity members = Robolectric.buildActivity(MyMembersActivity.class, started(MyMembersActivity.class)).setup().get();
        ListView list = members.findViewById(R.id.members_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Luis Ortiz", list.getAdapter().getItem(1));
        // Clicking row 1 selects that member. Home starts again in read-only mode, with the
        // member's display name in User.
        list.performItemClick(list.getChildAt(1), 1, 1);
        started(HomeActivity.class);
        assertTrue(CaregiverManager.getInstance().isInReadOnlyMode());
        assertEquals("Luis Ortiz", User.getInstance().getDisplayName());

        // A member's screen carries the read-only header; its exit button leaves the member.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // In read-only mode the become-member button is hidden, and Profile's personal information
        // is the selected member's, checked here by street.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_become_member).getVisibility());
        assertEquals(28, await("getPersonalInformation")); // the stand-in answers only for the caregiver's members
        assertTrue(((TextView) profile.findViewById(R.id.profile_info)).getText().toString().contains("7 Calle Luna")); // Luis's address
        // After main_cont and then exit_cont are pressed, Home starts again with read-only mode
        // off and the caregiver's own name restored.
        profile.findViewById(R.id.main_cont).performClick();
        profile.findViewById(R.id.exit_cont).performClick();
        started(HomeActivity.class);
        assertFalse(CaregiverManager.getInstance().isInReadOnlyMode());
        assertEquals("Carmen Diaz", User.getInstance().getDisplayName());
    }

    @Test
    public void profileShowsInformationCardPcpAndCaregivers() {
        StandIn.signIn("ana.rivera", "Member#101");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The four jobs are awaited by name, each assertion labelled with its job. The checks
        // below read the views those answers fill.
        for (String name : new String[]{"getPersonalInformation", "getCardInformation", "getPCP", "getMyCaregivers"}) {
            assertEquals(name, 28, await(name));
        }
        assertTrue(((TextView) profile.findViewById(R.id.profile_info)).getText().toString()
                .startsWith(app.getString(R.string.profile_phone, User.getInstance().getMainPhoneNumber())));
        // Both card images hold a drawable once getCardInformation has been handled.
        assertNotNull(shadowOf(((android.widget.ImageView) profile.findViewById(R.id.profile_card_front)).getDrawable()));
        assertTrue(((android.widget.ImageView) profile.findViewById(R.id.profile_card_back)).getDrawable() != null);
        assertTrue(((TextView) profile.findViewById(R.id.profile_pcp)).getText().toString().contains(User.getInstance().getAffiliatesPcp().getName()));
        assertTrue(((TextView) profile.findViewById(R.id.profile_caregivers)).getText().toString().contains("Carmen"));

        StandIn.signIn("carmen.diaz", "Caregiver#103");
        // A caregiver's Profile runs getCaregiverPersonalInformation instead, leads with her name
        // and hides the become-caregiver button.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(28, await("getCaregiverPersonalInformation"));
        assertTrue(((TextView) profile.findViewById(R.id.profile_info)).getText().toString().startsWith("Carmen Diaz"));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_become_caregiver).getVisibility());

        StandIn.signIn("luis.ortiz", "Member#102"); // no PCP on file
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(28, await("getPCP"));
        assertEquals(app.getString(R.string.empty_list), ((TextView) profile.findViewById(R.id.profile_pcp)).getText().toString());
    }

    @Test
    public void rewardsShowActivitiesCompletedAndRedeemed() {
        StandIn.signIn("ana.rivera", "Member#101");
        RewardsHomeActivity rewards = Robolectric.buildActivity(RewardsHomeActivity.class).setup().get();
        for (String name : new String[]{"getActivitiesList", "getCompletedActivities", "getRedeemedRewards"}) {
            assertEquals(name, 28, await(name));
        }
        // Activities must exceed three, with three completed and one redeemed. The points text is
        // rewards_points_total formatted with User's total as a String.
        assertTrue(((ListView) rewards.findViewById(R.id.rewards_activities)).getAdapter().getCount() > 3);
        assertEquals(3, ((ListView) rewards.findViewById(R.id.rewards_completed)).getAdapter().getCount());
        assertEquals(1, ((ListView) rewards.findViewById(R.id.rewards_redeemed)).getAdapter().getCount());
        assertEquals(app.getString(R.string.rewards_points_total, String.valueOf(User.getInstance().getTotalRewardsPoints())),
                ((TextView) rewards.findViewById(R.id.rewards_points)).getText().toString());
    }
}
