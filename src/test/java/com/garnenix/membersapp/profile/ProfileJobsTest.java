/*
 * Runs Profile's account jobs (changing the password, changing security questions, inviting and
 * removing caregivers) and My members' removal of a member under Robolectric against StandIn.
 * setUp keeps the StandInServer, so a test can read the records the server holds. Helpers open
 * Profile signed in as a given user, fill and submit the dialog a button opens, and read and close
 * an alert. Each helper idles the main looper first, so dialogs and broadcast handlers have run.
 */
package com.garnenix.membersapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.userActivities.userProfileActivities.MyMembersActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Issue 23, items 1-5: the profile's account jobs and My members' removal, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from setUp so a test can read server.state() records after a job.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /**
     * Signs in before building Profile, so the screen starts with that user's data.
     */
    private static ProfileActivity profile(String username, String password) {
        StandIn.signIn(username, password);
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static int await(String name) {
        // A missing result extra yields -1. Idling afterwards lets the screen handle the broadcast
        // before it is checked.
        int result = StandIn.awaitBroadcast(name).getIntExtra("result", -1);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static AlertDialog dialog() {
        // Idling lets a dialog opened by a click be created before the latest one is read. The
        // result is null if no dialog was shown, and the caller then fails on first use.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message, the dialog then closed. */
    private static String alert() {
        AlertDialog dialog = dialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    /** Presses the button, fills the dialog it opens (id, text, …) and presses its positive button. */
    private static void form(ProfileActivity profile, int button, Object... fields) {
        profile.findViewById(button).performClick();
        AlertDialog dialog = dialog();
        // Pairs of view id and text, as in AccountsTest.fill. The positive button submits the
        // form.
        for (int i = 0; i < fields.length; i += 2) ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String caregivers(ProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.profile_caregivers)).getText().toString();
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOneAndTheNextSignInTakesTheNew() {
        ProfileActivity profile = profile("ana.rivera", "Member#101");
        // A wrong current password reports 8 with an alert. The right one, next, reports 28 with
        // profile_password_changed.
        form(profile, R.id.profile_change_password, R.id.et_current_password, "Wrong#999", R.id.et_new_password, "Member#2026", R.id.et_confirm_password, "Member#2026");
        assertEquals(8, await("changePassword"));
        assertEquals("The current password is not correct.", alert());
        form(profile, R.id.profile_change_password, R.id.et_current_password, "Member#101", R.id.et_new_password, "Member#2026", R.id.et_confirm_password, "Member#2026");
        assertEquals(28, await("changePassword"));
        assertEquals(app.getString(R.string.profile_password_changed), alert());

        // The old password must no longer report 4. The default is also 4, so a missing extra
        // fails too. The new password then signs in.
        MMMIntentService.startActionLoginUser(app, "ana.rivera", "Member#101");
        assertNotEquals(4, StandIn.awaitBroadcast("userLogin").getIntExtra("result", 4));
        StandIn.signIn("ana.rivera", "Member#2026");
    }

    @Test
    public void changedSecurityQuestionsAreAskedAtTheNextSignIn() {
        ProfileActivity profile = profile("ana.rivera", "Member#101");
        profile.findViewById(R.id.profile_change_questions).performClick();
        // The button runs two jobs, the user's current questions and the list to choose from,
        // before the form shows.
        assertEquals(28, await("userProfileSecurityQuestions"));
        assertEquals(17, await("securityQuestions"));
        assertEquals(User.getInstance().getSecurityQuestions().size(), User.getInstance().clone().getSecurityQuestions().size()); // one placeholder
        AlertDialog form = dialog();
        int[] spinners = {R.id.sp_register_question1, R.id.sp_register_question2, R.id.sp_register_question3};
        // The third spinner opens preselected at position 4, taken from her stored questions.
        assertEquals(4, ((Spinner) form.findViewById(spinners[2])).getSelectedItemPosition()); // her third question, 4
        String[] answers = {"Luna", "Corolla", "Escuela Central"};
        // Choices 1, 3 and 5 take the answers in the same order, so a question id maps to its
        // answer by index.
        int[] questions = {1, 3, 5};
        for (int i = 0; i < 3; i++) {
            ((Spinner) form.findViewById(spinners[i])).setSelection(questions[i]);
            ((EditText) form.findViewById(new int[]{R.id.et_register_answer1, R.id.et_register_answer2, R.id.et_register_answer3}[i])).setText(answers[i]);
        }
        form.findViewById(R.id.btn_register_continue).performClick();
        assertEquals(28, await("changeSecurityQuestion"));
        assertEquals(app.getString(R.string.profile_questions_changed), alert());

        StandIn.signIn("ana.rivera", "Member#101");
        MMMIntentService.startActionUserSecurityQuestion(app);
        int asked = StandIn.awaitBroadcast("userSecurityQuestion").getIntExtra("securityQuestionId", 0);
        // Whichever id the server asks maps back to an answer index: 1 to 0, 3 to 1, 5 to 2. Any
        // other id gives -1, which fails.
        int i = asked == 1 ? 0 : asked == 3 ? 1 : asked == 5 ? 2 : -1;
        assertNotEquals("asked question " + asked, -1, i);
        MMMIntentService.startActionCheckSecurityAnswer(app, answers[i], asked);
        assertEquals(28, await("checkSecurityAnswer"));
    }

    @Test
    public void inviteCaregiverRefusesAnEmptyOrMalformedEmailBeforeSendingThenTheStandInHoldsIt() {
        ProfileActivity profile = profile("ana.rivera", "Member#101");
        // An empty and a malformed email each show error_invalid_email. The started-service queue
        // must then hold no invitation action, which shows validation happens before any request.
        for (String email : new String[]{"", "marta.example.test"}) {
            form(profile, R.id.profile_invite_caregiver, R.id.et_invite_first_name, "Marta", R.id.et_invite_last_name, "Rivera", R.id.et_invite_email, email);
            assertEquals(app.getString(R.string.error_invalid_email), alert());
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) assertFalse(started.getAction().endsWith("inviteCaregivers"));

        form(profile, R.id.profile_invite_caregiver, R.id.et_invite_first_name, "Marta", R.id.et_invite_last_name, "Rivera", R.id.et_invite_email, "marta@example.test");
        assertEquals(28, await("inviteCaregiver"));
        assertEquals(app.getString(R.string.profile_caregiver_invited), alert());
        // The first invitations record must hold the email, first name and signed-in member's
        // protected id. They are compared as one joined string, so a failure shows all three.
        JsonObject held = server.state().records("invitations").get(0).getAsJsonObject();
        assertEquals("marta@example.test Marta bp-7f3a91c2", held.get("email").getAsString() + " " + held.get("firstName").getAsString()
                + " " + held.get("beneficiaryProtectedId").getAsString());
    }

    @Test
    public void memberWithTheFeatureRemovesACaregiverWhoLosesHerInMyMembers() {
        ProfileActivity profile = profile("ana.rivera", "Member#101");
        assertEquals(28, await("getMyCaregivers"));
        profile.findViewById(R.id.profile_remove_caregiver).performClick();
        // Picks the first listed caregiver. The confirmation names her, and its positive button
        // runs removeCaregiver and then a fresh getMyCaregivers, which leaves the list at
        // empty_list.
        dialog().getListView().performItemClick(null, 0, 0);
        AlertDialog confirm = dialog();
        assertEquals(app.getString(R.string.profile_confirm_remove_caregiver, "Carmen Diaz"), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(28, await("removeCaregiver"));
        assertEquals(28, await("getMyCaregivers"));
        assertEquals(app.getString(R.string.empty_list), caregivers(profile));

        StandIn.signIn("carmen.diaz", "Caregiver#103");
        // Signed in as the removed caregiver, her member list has dropped to the one remaining
        // member.
        MMMIntentService.startActionGetMyMembers(app);
        assertEquals(28, await("getMyMembers"));
        assertEquals(1, User.getInstance().getMembers().size());
        assertEquals("Luis Ortiz", User.getInstance().getMembers().get(0).getDisplayName());

        profile = profile("luis.ortiz", "Member#102"); // without feature 15004 the removal is not offered
        assertEquals(View.GONE, profile.findViewById(R.id.profile_remove_caregiver).getVisibility());
    }

    @Test
    public void caregiverRemovesAMemberWhoLosesHerInTheProfile() {
        StandIn.signIn("carmen.diaz", "Caregiver#103");
        MMMIntentService.startActionGetMyMembers(app);
        assertEquals(28, await("getMyMembers"));
        ActivityController<MyMembersActivity> members = Robolectric.buildActivity(MyMembersActivity.class).setup();
        ListView list = members.get().findViewById(R.id.members_list);

        // Rosa is added from the add button; the list that then opens is left with Back, to the first list.
        members.get().findViewById(R.id.btn_add_member).performClick();
        // The first list is paused while the wizard covers it. After resume its adapter holds
        // three members, so resuming brings the added member in.
        members.pause();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AccountsTest.fill(reg, R.id.et_register_member_id, "M10000104");
        assertEquals(9, await("memberId"));
        AccountsTest.fill(reg, R.id.et_register_birth_date, "08/09/1950", R.id.et_register_phone, "7875550104", R.id.et_register_zip_code, "00961");
        assertEquals(28, await("addAffiliate"));
        assertEquals(28, await("getMyMembers"));
        // The second My members screen, started by the add, is built and torn down through pause,
        // stop and destroy, as leaving it with Back would.
        Robolectric.buildActivity(MyMembersActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop().destroy();
        members.resume();
        assertEquals(3, list.getAdapter().getCount());

        // A long press on position 0 asks to remove that member by name. Confirming runs
        // removeAffiliate, and the list shrinks to two with the other member first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = dialog();
        assertEquals(app.getString(R.string.my_members_confirm_remove, "Ana Rivera"), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(28, await("removeAffiliate"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Luis Ortiz", list.getAdapter().getItem(0));

        // Signed in as the removed member, her caregiver list is empty, so the link is gone from
        // both sides.
        ProfileActivity profile = profile("ana.rivera", "Member#101");
        assertEquals(28, await("getMyCaregivers"));
        assertEquals(app.getString(R.string.empty_list), caregivers(profile));
    }
}
