/*
 * Robolectric tests that drive the PRESS screens against the in-process StandInServer. Before each
 * test, setUp clears the PIN lock and any caregiver read-only member, then signs a member in. A
 * screen is opened through open(), which gets past the PIN lock. Server answers arrive
 * asynchronously, so the tests poll with await() until they reach the main looper. The list(),
 * row(), text() and page() helpers lay out views so their rows and pages exist, and records()
 * reads the server's stored collections, both to seed data (answered) and to check what the
 * screens posted. Dialogs, toasts and started activities are read from Robolectric's shadows.
 */
package com.garnenix.membersapp.PRESS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixderen.pinlocklib.PinLockActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Issue 5, PRESS: the landing menu opens its three options; the disclaimer shows before the questionnaire list.
 * Issue 11: Home's PRESS item, the list behind the disclaimer, answering, results history and learning tips.
 */
@RunWith(RobolectricTestRunner.class)
public class PRESSScreensTest {

    @Before
    public void setUp() {
        StandIn.server();
        // Removes any PIN from an earlier test, so the lock always asks to create one and the
        // eight digits typed by the first open() are accepted.
        PinLockActivity.logout(RuntimeEnvironment.getApplication());
        // A null member profile takes the app out of a caregiver's read-only view, so screens run
        // as the signed-in member's own.
        CaregiverManager.getInstance().setMemberProfileId(null, RuntimeEnvironment.getApplication());
        StandIn.signIn("ana.rivera", "Member#101");
    }

    /** Leaves no read-only view to the tests that follow. */
    @After
    public void tearDown() {
        CaregiverManager.getInstance().setMemberProfileId(null, RuntimeEnvironment.getApplication());
    }

    /** Creates the PIN the lock asks for after login, which unlocks the screen. */
    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs the activity up to resumed, so the lock's digit views exist before they are
        // looked up.
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        // Eight digits are the four-digit PIN entered, then entered again to confirm it; each
        // digit key is found by a tag equal to its digit.
        for (char digit : "12341234".toCharArray()) {
            activity.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        // Runs the work posted by the unlock, so the screen's own loading has started before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the stand-in's answer to arrive on the main looper. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds of real time; the sleep lets the server
        // and HTTP threads answer, and idle() delivers their callbacks to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void mainMenuOpensItsThreeOptions() {
        PRESSMainActivity main = open(PRESSMainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_questionnaries);
        // Unspecified measure specs, then an explicit 480 by 800 layout, make the RecyclerView
        // bind its rows so their view holders can be found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> opened = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            // Each click starts one activity; getNextStartedActivity consumes it, so the next pass
            // reads the one started by the following row.
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(PRESSModulesActivity.class.getName(), PRESSResultsActivity.class.getName(),
                PRESSLearningTipsActivity.class.getName()), opened);
    }

    @Test
    public void disclaimerShowsOnTheQuestionnaireList() throws InterruptedException {
        PRESSModulesActivity modules = open(PRESSModulesActivity.class);
        // The wait also requires the agree checkbox, so a latest dialog that is not the disclaimer
        // does not end the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cb_press_agree) != null);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        // The accept button stays disabled until the agree checkbox is checked.
        assertFalse(disclaimer.findViewById(R.id.btn_press_accept).isEnabled());
        ((CheckBox) disclaimer.findViewById(R.id.cb_press_agree)).setChecked(true);
        assertTrue(disclaimer.findViewById(R.id.btn_press_accept).isEnabled());

        // Declining closes the screen and must post nothing, so the disclaimer records hold no
        // entry for the member's beneficiary id.
        disclaimer.findViewById(R.id.btn_press_decline).performClick();
        assertTrue(modules.isFinishing());
        assertFalse(records("pressDisclaimers").toString().contains("bp-7f3a91c2")); // nothing recorded
    }

    // ---- issue 11 -------------------------------------------------------------------------------

    /** Opens the screen, creating the PIN first if the lock still asks for one. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Unlike the first open(), the PIN is typed only when the lock is still locked, because
        // the lock's unlocked state is static and survives a screen opened earlier in the same
        // test.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (!PinLockActivity.isUnlocked()) {
            for (char digit : "12341234".toCharArray()) {
                activity.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A null answer id opens the questionnaire for answering; an id of a stored answer reopens it
     * read-only, as the results test shows.
     */
    private static Intent questionnaire(String id, String name, String answerId) {
        return new Intent(RuntimeEnvironment.getApplication(), PRESSQuestionnaireActivity.class)
                .putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_PROTECTED_ID, id)
                .putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_NAME, name)
                .putExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_ANSWER_PROTECTED_ID, answerId);
    }

    private static RecyclerView list(Activity activity, int height) {
        RecyclerView list = activity.findViewById(R.id.rv_questionnaries);
        // EXACTLY specs fix the size, so only as many rows as fit in the height are laid out; a
        // short height such as 300 leaves rows below to be reached by scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the text view an AlertDialog shows its message in.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The view of the pager's page at position (the current page or a neighbour). */
    private static View page(ViewPager pager, int position) {
        // instantiateItem hands back the page's fragment; its view stays null until the fragment
        // is created, which the await conditions rely on.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static JsonArray records(String name) {
        return StandInServer.start().state().records(name);
    }

    /** Ana's answered "Physical activity" questionnaires, stored as the answers route stores them. */
    private static void answered(int count) {
        // Each answer falls into one of three bands by index k; the score stored is k itself.
        String[] bands = {"Inactive", "Somewhat active", "Active"};
        for (int i = 1; i <= count; i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("QuestionId", 3);
            // k cycles 0, 1, 2: i=1 gives k=0 (option 31, Inactive), i=2 gives k=1 (option 32),
            // i=12 gives (12+2)%3=2 (option 33, Active).
            int k = (i + 2) % 3;
            answer.addProperty("QuestionOptionId", 31 + k);
            JsonArray answers = new JsonArray();
            answers.add(answer);
            JsonObject r = new JsonObject();
            r.addProperty("beneficiaryProtectedId", "bp-7f3a91c2");
            r.addProperty("questionnaireIdProtected", "pq-activity");
            // Answer ids run from qa-1 to qa-count, so the newest entry is qa-count.
            r.addProperty("questionnaireAnswerIdProtected", "qa-" + i);
            r.addProperty("name", "Physical activity");
            r.addProperty("score", k);
            r.addProperty("assessment", bands[k]);
            // The day of the month is i, zero-padded to two digits, so a larger i is a later
            // answer and lists first.
            r.addProperty("answeredDate", String.format("2024-03-%02dT10:00:00", i));
            r.add("Answers", answers);
            // Adds straight to the collection the server keeps, so screens opened afterwards load
            // these answers.
            records("pressAnswers").add(r);
        }
    }

    /** Opens Home and returns its menu titles once the menu is built. */
    private static List<String> home(List<String> titles) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.rv_home);
        // Home fills its menu after the server answers, so the titles are read only once items
        // exist.
        await(() -> menu.getAdapter().getItemCount() > 0);
        // A very tall exact height lays out every menu item, so each one has a view holder for
        // row() to read.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 20000);
        // Clears the caller's list, so the same list can be reused across several Home openings.
        titles.clear();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            titles.add(text(row(menu, i), R.id.tv_title));
        }
        // Taps the PRESS item only when it is shown, which leaves a started activity for the
        // caller to check.
        if (titles.contains(string(R.string.home_button_PRESS))) row(menu, titles.indexOf(string(R.string.home_button_PRESS))).performClick();
        return titles;
    }

    @Test
    public void homeShowsPressForFeature15094ToMembersAndReadOnlyCaregivers() throws InterruptedException {
        // Registers Picasso's content provider, which Picasso uses to obtain its context when Home
        // loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String press = string(R.string.home_button_PRESS);
        List<String> titles = new ArrayList<>();
        StandIn.signIn("luis.ortiz", "Member#102");
        assertFalse(home(titles).toString(), titles.contains(press)); // a member without the feature
        // The feature is granted on the server to the caregiver account, yet the caregiver's own
        // view still hides the item; it appears only while a member's record is being read.
        StandInServer.start().state().member("carmen.diaz").features.add(FeaturesConstants.ViewPRESS);
        StandIn.signIn("carmen.diaz", "Caregiver#103");
        assertFalse(home(titles).toString(), titles.contains(press)); // the caregiver's own view
        // Setting a member profile id switches Home to a read-only view of that beneficiary.
        CaregiverManager.getInstance().setMemberProfileId("bp-7f3a91c2", RuntimeEnvironment.getApplication());
        // Drains activities started by the earlier Home openings, so the read below returns the
        // one started by the PRESS tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        assertTrue(home(titles).toString(), titles.contains(press)); // reading Ana's record; the item was tapped
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PRESSMainActivity.class.getName(), started.getComponent().getClassName());

        // Carmen has neither the results nor the learning tips feature: one row, the questionnaires.
        PRESSMainActivity main = open(PRESSMainActivity.class, started);
        RecyclerView rows = list(main, 800);
        // Rows follow the features granted, so with one of the three features granted only the
        // questionnaires row remains.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(string(R.string.press_main_questionnaires), text(row(rows, 0), R.id.tv_press_row_title));
        row(rows, 0).performClick();
        assertEquals(PRESSModulesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingTheDisclaimerLoadsTheQuestionnairesAndARowOpensOne() throws InterruptedException {
        PRESSModulesActivity modules = open(PRESSModulesActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cb_press_agree) != null);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        ((CheckBox) disclaimer.findViewById(R.id.cb_press_agree)).setChecked(true);
        // Accepting posts the acceptance, then the screen loads its questionnaire list from the
        // server.
        disclaimer.findViewById(R.id.btn_press_accept).performClick();
        await(() -> modules.findViewById(R.id.rv_questionnaries) != null
                && ((RecyclerView) modules.findViewById(R.id.rv_questionnaries)).getAdapter() != null);
        assertFalse(disclaimer.isShowing());
        RecyclerView list = list(modules, 800);
        // The rows keep the server's order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Stress check", text(row(list, 0), R.id.tv_press_row_title));
        assertEquals("Physical activity", text(row(list, 1), R.id.tv_press_row_title));
        row(list, 1).performClick();
        Intent started = shadowOf(modules).getNextStartedActivity();
        assertEquals(PRESSQuestionnaireActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("pq-activity", started.getStringExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_PROTECTED_ID));
        assertEquals("Physical activity", started.getStringExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_NAME));

        // The server kept the acceptance: the next visit goes straight to the list.
        PRESSModulesActivity again = open(PRESSModulesActivity.class, new Intent(RuntimeEnvironment.getApplication(), PRESSModulesActivity.class));
        await(() -> again.findViewById(R.id.rv_questionnaries) != null
                && ((RecyclerView) again.findViewById(R.id.rv_questionnaries)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rv_questionnaries)).getAdapter().getItemCount());
        // The latest dialog has no agree checkbox, so no disclaimer was shown for this visit.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cb_press_agree) == null);
    }

    @Test
    public void aDisclaimerStatusErrorToastsAndCloses() throws InterruptedException {
        StandIn.signIn("carmen.diaz", "Caregiver#103");
        CaregiverManager.getInstance().setMemberProfileId("bp-00000000", RuntimeEnvironment.getApplication()); // no such beneficiary: 404
        PRESSModulesActivity modules = open(PRESSModulesActivity.class);
        // The screen finishes on the error, so the wait polls isFinishing.
        await(modules::isFinishing);
        assertEquals(string(R.string.error_generic_message), ShadowToast.getTextOfLatestToast());
        // The list view never came into being, so no questionnaire list was shown.
        assertTrue(modules.findViewById(R.id.rv_questionnaries) == null);
    }

    @Test
    public void answeringAQuestionnaireSubmitsAndShowsTheServersAssessment() throws InterruptedException {
        // A null answer id starts a new, unanswered questionnaire.
        PRESSQuestionnaireActivity screen = open(PRESSQuestionnaireActivity.class, questionnaire("pq-stress", "Stress check", null));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null && page(pager, 0) != null);
        assertEquals("Stress check", screen.getTitle().toString());
        assertEquals(3, pager.getAdapter().getCount()); // welcome + 2 questions
        assertEquals("Stress check", text(page(pager, 0), R.id.tv_press_page_title));
        assertEquals(string(R.string.press_module_scroll_instructions_cover), text(page(pager, 0), R.id.tv_press_page_text));

        // Leaving before submitting asks first; Cancel stays.
        screen.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.press_go_back_confirmation), message(leave));
        // button2 is the AlertDialog's negative button, the Cancel that keeps the screen open.
        leave.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(leave.isShowing());
        assertFalse(screen.isFinishing());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View first = page(pager, 1);
        assertEquals("How often did you feel nervous this month?", text(first, R.id.tv_press_page_title));
        // Submit stays hidden on every question page but the last.
        assertEquals(View.GONE, first.findViewById(R.id.btn_press_submit).getVisibility());
        RadioGroup options = first.findViewById(R.id.rg_press_options);
        assertEquals(3, options.getChildCount());
        // Options are listed in order, so child 1 is the second option of the question.
        options.getChildAt(1).performClick(); // Sometimes
        // The move to the next page is delayed, so the clock is advanced 300 ms for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, pager.getCurrentItem()); // on to the next question

        View last = page(pager, 2);
        assertEquals(string(R.string.press_module_scroll_instructions_last), text(last, R.id.tv_press_page_text));
        ((RadioGroup) last.findViewById(R.id.rg_press_options)).getChildAt(1).performClick(); // Poorly
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // On the last question, choosing an option does not move the pager.
        assertEquals(2, pager.getCurrentItem());
        last.findViewById(R.id.btn_press_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.press_module_submit_answers_msg), message(confirm));
        // button1 is the positive button that confirms the submission.
        confirm.findViewById(android.R.id.button1).performClick();
        await(() -> string(R.string.press_module_submitted).equals(ShadowToast.getTextOfLatestToast()));

        // The server scored 1 + 2 and stored both answers.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(string(R.string.press_module_assessment, "Moderate stress"), text(page(pager, 0), R.id.tv_press_page_text));
        JsonObject stored = records("pressAnswers").get(0).getAsJsonObject();
        assertEquals("Moderate stress", stored.get("assessment").getAsString());
        // The second option of question 1 is option 12 and of question 2 is option 22, stored in
        // question order.
        assertEquals("[{\"QuestionId\":1,\"QuestionOptionId\":12},{\"QuestionId\":2,\"QuestionOptionId\":22}]", stored.get("Answers").toString());
        screen.onBackPressed(); // submitted: leaves without asking
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSubmitWithAQuestionUnansweredIsRefusedAndLeavingAsks() throws InterruptedException {
        PRESSQuestionnaireActivity screen = open(PRESSQuestionnaireActivity.class, questionnaire("pq-stress", "Stress check", null));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        // Jumping straight to the last page leaves the first question without an answer.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View last = page(pager, 2);
        ((RadioGroup) last.findViewById(R.id.rg_press_options)).getChildAt(0).performClick();
        last.findViewById(R.id.btn_press_submit).performClick();
        Dialog incomplete = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.press_module_submit_incomplete_msg), message(incomplete));
        incomplete.findViewById(android.R.id.button1).performClick();
        // Gives any delayed post half a second of looper time before checking that none arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, records("pressAnswers").size()); // nothing posted

        screen.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        // On this dialog the positive button is labelled go back and leaves the screen.
        assertEquals(string(R.string.press_go_back), ((TextView) leave.findViewById(android.R.id.button1)).getText().toString());
        leave.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultsLoadTenAtATimeOnScrollAndARowReopensTheAnsweredQuestionnaire() throws InterruptedException {
        // Twelve answers, with a page size of ten, need a second request.
        answered(12);
        PRESSResultsActivity results = open(PRESSResultsActivity.class);
        await(() -> ((RecyclerView) results.findViewById(R.id.rv_questionnaries)).getAdapter() != null);
        // A 300-pixel height keeps most of the ten rows off screen, so scrolling can reach the end
        // of the list.
        RecyclerView list = list(results, 300);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Physical activity", text(row(list, 0), R.id.tv_press_row_title));
        assertEquals(string(R.string.press_result_detail, "Active", "03/12/2024"), text(row(list, 0), R.id.tv_press_row_detail)); // newest first
        StandInServer down = StandInServer.start();
        down.stop(); // page 2's request fails, then is asked again on the next scroll
        list.scrollBy(0, 100000);
        await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null && message(ShadowDialog.getLatestDialog()).equals(string(R.string.error_generic)));
        ShadowDialog.getLatestDialog().dismiss();
        // The server started here receives the stopped server's tokens, so the signed-in session
        // keeps working, and it receives the twelve answers again so page 2 can be served.
        StandInServer.start().state().tokens.putAll(down.state().tokens);
        answered(12);
        // Scrolling up a little, then to the end, makes the list reach its end again and ask for
        // page 2 once more.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // Ten rows from page 1 and two from page 2.
        await(() -> list.getAdapter().getItemCount() == 12);
        // The layout is redone before reading the first visible row; a value above 0 shows that
        // appending rows kept the scroll position.
        assertTrue(((LinearLayoutManager) list(results, 300).getLayoutManager()).findFirstVisibleItemPosition() > 0); // not back at the top

        list.scrollToPosition(0);
        // Lays the list out again after the scroll, so row 0 has a view holder.
        list(results, 300);
        row(list, 0).performClick();
        Intent started = shadowOf(results).getNextStartedActivity();
        // Newest first, so row 0 is the answer with the largest i, qa-12.
        assertEquals("qa-12", started.getStringExtra(PRESSQuestionnaireActivity.QUESTIONNAIRE_ANSWER_PROTECTED_ID));
        PRESSQuestionnaireActivity answered = open(PRESSQuestionnaireActivity.class, started);
        ViewPager pager = answered.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null && page(pager, 1) != null);
        assertEquals(string(R.string.press_module_assessment, "Active"), text(page(pager, 0), R.id.tv_press_page_text));
        // For i=12, k is 2, so the third option (31+2=33) is the one chosen.
        RadioButton chosen = (RadioButton) ((RadioGroup) page(pager, 1).findViewById(R.id.rg_press_options)).getChildAt(2);
        assertTrue(chosen.isChecked()); // option 33, the server's answer
        // A reopened answer cannot be changed: its options are disabled and submit stays hidden.
        assertFalse(chosen.isEnabled());
        assertEquals(View.GONE, page(pager, 1).findViewById(R.id.btn_press_submit).getVisibility());
        // Nothing can be submitted, so back leaves without asking.
        answered.onBackPressed();
        assertTrue(answered.isFinishing());
    }

    @Test
    public void theLastPageOfResultsStopsThePaging() throws InterruptedException {
        // Exactly ten answers fill page 1 and leave nothing for a page 2.
        answered(10);
        PRESSResultsActivity results = open(PRESSResultsActivity.class);
        await(() -> ((RecyclerView) results.findViewById(R.id.rv_questionnaries)).getAdapter() != null);
        // The progress dialog from the first load is kept, to check that scrolling does not show
        // it again.
        Dialog progress = ShadowDialog.getLatestDialog();
        RecyclerView list = list(results, 300);
        list.scrollBy(0, 100000);
        assertFalse(progress.isShowing()); // no request for a page 2
        // Real time and an idle give any late request a chance to add rows before the count is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void noResultsWarnsThenCloses() throws InterruptedException {
        // No answers were seeded, so the server returns an empty history.
        PRESSResultsActivity results = open(PRESSResultsActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message(ShadowDialog.getLatestDialog()).equals(string(R.string.press_no_questionnaries_answered_warning)));
        // button1 acknowledges the warning, and the screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isFinishing());
    }

    @Test
    public void learningTipsOpenTheirUrlAndAnEmptyUrlShowsTheGenericError() throws InterruptedException {
        // A resource with an empty url is added to the second category of learning tips.
        JsonObject soon = new JsonObject();
        soon.addProperty("name", "Coming soon");
        soon.addProperty("url", "");
        records("pressLearningTips").get(1).getAsJsonObject().getAsJsonArray("resources").add(soon);
        PRESSLearningTipsActivity tips = open(PRESSLearningTipsActivity.class);
        await(() -> ((RecyclerView) tips.findViewById(R.id.rv_questionnaries)).getAdapter() != null);
        RecyclerView list = list(tips, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(text(row(list, i), R.id.tv_press_row_title));
        // Category headers and their resources appear flattened into one list, each header
        // followed by its resources.
        assertEquals(List.of("Stress", "Breathing exercises", "Better sleep", "Activity", "Walking plan", "Coming soon"), rows);

        row(list, 0).performClick(); // a category header does nothing
        assertTrue(shadowOf(tips).getNextStartedActivity() == null);
        row(list, 4).performClick();
        Intent browser = shadowOf(tips).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.test/tips/walking", browser.getDataString());

        // A resource with an empty url shows the generic error dialog and starts no browser.
        row(list, 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.error_generic), message(ShadowDialog.getLatestDialog()));
        assertTrue(shadowOf(tips).getNextStartedActivity() == null);
    }
}
