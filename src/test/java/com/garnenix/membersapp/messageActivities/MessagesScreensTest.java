/*
 * Covers the message inbox and detail screens against the StandIn server. Each test signs in
 * fresh. openInbox then asks MessagesManager for page 1 and replays the started intent into
 * MessagesListActivity, keeping its controller in list so tests can pause and resume it around the
 * detail screen. Helpers find rows by user message id, read the unread subtitle and the edit
 * toggle, confirm the remove dialog, and look records up by protected id in the server state.
 * Detail screens are built from the intent a row click starts, with the list paused first.
 */
package com.garnenix.membersapp.messageActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.UserMessage;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.managers.MessagesManager;
import com.garnenix.membersapp.servicesActivities.PreauthorizationActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.LabResultDetailActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.PreventiveCareActivity;
import com.google.gson.JsonElement;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import standin.server.StandInServer;

/** Issue 8, messages: the inbox with its pages and unread count, reading, deleting and the detail's action. */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * The row, subtitle and edit helpers read this controller's activity, so openInbox must run
     * before them.
     */
    private ActivityController<MessagesListActivity> list;

    @Before
    public void setUp() {
        server = StandIn.server();
        PinLockActivity.logout(app);
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        StandIn.signIn("ana.rivera", "Member#101"); // 35 messages, 12 unread
    }


    /** Waits for the next activity started, skipping none. */
    private Intent started() {
        Intent[] next = new Intent[1];
        // Each call consumes one intent from the application's queue, so two calls in a row return
        // activities in the order they were started.
        StandIn.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What Home's messages item does: page 1 through MessagesManager, which opens the list. */
    private MessagesListActivity openInbox() {
        MessagesManager.getInstance(app).getFirstPage();
        Intent intent = started();
        assertEquals(MessagesListActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(MessagesListActivity.class, intent).setup();
        return list.get();
    }

    private ListView rows() {
        return list.get().findViewById(R.id.messagesList);
    }

    private int position(String userMessageId) {
        // Returns the adapter position of the row with that user message id, or -1 when no row has
        // it, which the delete tests assert after removal.
        for (int i = 0; i < rows().getAdapter().getCount(); i++) {
            if (userMessageId.equals(((UserMessage) rows().getAdapter().getItem(i)).getUserMessageId())) return i;
        }
        return -1;
    }

    private String subtitle() {
        return ((TextView) list.get().findViewById(R.id.activity_subtitle)).getText().toString();
    }

    private TextView editAction() {
        return list.get().getSupportActionBar().getCustomView().findViewById(R.id.profile_ab_action);
    }

    /** Scrolls the list to its last row, which the scroll listener sees on layout. */
    private void scrollToEnd() {
        ListView rows = rows();
        // The selection is applied on layout, so a measure and layout at a fixed 480 by 800 follow
        // it.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that the dialog is the removal confirmation before pressing positive. Idling the
        // main looper then runs its listener, which starts the delete.
        assertEquals(dialog.getContext().getString(R.string.btn_messages_confirm_remove), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean onServer(String protectedId) {
        // Server records are matched by userMessageProtectedId, not by the plain id the rows are
        // found by.
        for (JsonElement e : server.state().records("messages")) {
            if (protectedId.equals(e.getAsJsonObject().get("userMessageProtectedId").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void inboxShowsTheUnreadCountAndLoadsTheNextPageOnScrollUntilTheLast() {
        openInbox();
        // The first page holds 30 of the member's 35 messages, and the subtitle formats the 12
        // unread into its string.
        assertEquals(30, rows().getAdapter().getCount());
        assertEquals(app.getString(R.string.messages_unread_messages, 12), subtitle());
        assertEquals(View.VISIBLE, editAction().getVisibility());

        scrollToEnd();
        StandIn.waitFor(() -> rows().getAdapter().getCount() == 35); // page 2 arrives as REFRESH_LIST
        assertEquals("9029", ((UserMessage) rows().getAdapter().getItem(34)).getUserMessageId());

        // Last page reached: scrolling to the end asks for nothing more.
        scrollToEnd();
        // Runs any queued service work. No further started service then shows that paging stopped
        // at the last page.
        StandIn.runServices();
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35, rows().getAdapter().getCount());
    }

    @Test
    public void readingAnUnreadMessageMarksItReadAndOpensTheDetail() {
        openInbox();
        int row = position("9028"); // unread lab-result message, newest
        assertFalse(((UserMessage) rows().getAdapter().getItem(row)).getIsViewed());
        // Clicking an unread row lowers the subtitle from 12 to 11 before the markMessageAsViewed
        // broadcast is awaited, and starts the detail screen.
        rows().performItemClick(null, row, row);

        assertEquals(app.getString(R.string.messages_unread_messages, 11), subtitle());
        Intent detail = started();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(28, StandIn.awaitBroadcast("markMessageAsViewed").getIntExtra("result", -1));
        // The server record with this message's protected id must now have isViewed true.
        for (JsonElement e : server.state().records("messages")) {
            if ("um-442e47c".equals(e.getAsJsonObject().get("userMessageProtectedId").getAsString())) {
                assertTrue(e.getAsJsonObject().get("isViewed").getAsBoolean());
            }
        }

        // The list is paused before the detail is built, as when the detail screen covers it.
        list.pause();
        MessageDetailActivity screen = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("New lab results are available", ((TextView) screen.findViewById(R.id.activity_subtitle)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.activity_title)).getText().length() > 0);
        assertEquals("New lab results are available. Message 28 for you.", ((TextView) screen.findViewById(R.id.user_message_body)).getText().toString().trim());
    }

    /** Edit mode, then a tap asks to remove; the list sends the protected id (the stand-in takes no other). */
    @Test
    public void deletingFromTheListInEditMode() {
        openInbox();
        editAction().performClick();
        assertEquals(app.getString(R.string.messages_done), editAction().getText().toString());
        // Edit mode sets inEditMode on the rows and turns the action label to done.
        assertTrue(((UserMessage) rows().getAdapter().getItem(0)).getInEditMode());

        int row = position("9025"); // unread
        rows().performItemClick(null, row, row);
        assertNull("edit mode opens nothing", shadowOf(app).getNextStartedActivity());
        confirm();
        assertEquals(28, StandIn.awaitBroadcast("messageDelete").getIntExtra("result", -1));
        StandIn.waitFor(() -> rows().getAdapter().getCount() == 29); // the recreated list dropped it

        assertFalse(onServer("um-44287af"));
        assertEquals(-1, position("9025"));
        // The deleted message was unread, so the count falls from 12 to 11.
        assertEquals(app.getString(R.string.messages_unread_messages, 11), subtitle());

        // The first row's record is removed straight from the server state while the app still
        // lists it, so the delete for it is refused with the server's fail-reasons text.
        String gone = ((UserMessage) rows().getAdapter().getItem(0)).getUserMessageIdProtected(); // removed elsewhere: refused
        server.state().records("messages").asList().removeIf(e -> gone.equals(e.getAsJsonObject().get("userMessageProtectedId").getAsString()));
        editAction().performClick();
        rows().performItemClick(null, 0, 0);
        confirm();
        assertEquals("The message does not exist.", StandIn.awaitBroadcast("messageDelete").getStringExtra("fail-reasons"));
    }

    @Test
    public void deletingTheOpenMessageClosesItAndTheListDropsIt() {
        openInbox();
        int row = position("9027");
        rows().performItemClick(null, row, row);
        Intent detail = started();
        list.pause();
        ActivityController<MessageDetailActivity> open = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup();

        // The detail's remove button asks for the same confirmation, and after a successful delete
        // the detail finishes itself.
        open.get().findViewById(R.id.btn_remove_message).performClick();
        confirm();
        assertEquals(28, StandIn.awaitBroadcast("messageDelete").getIntExtra("result", -1));
        StandIn.waitFor(() -> open.get().isFinishing());
        assertFalse(onServer("um-442c58d"));

        open.pause();
        // Resuming the list shows the row gone without reopening the inbox. The unread count stays
        // 12 because the click had marked the message read.
        list.resume();
        assertEquals(29, rows().getAdapter().getCount());
        assertEquals(-1, position("9027"));
        assertEquals(app.getString(R.string.messages_unread_messages, 12), subtitle()); // it was read
    }

    /** Opens the message from the list and returns its action button's screen after a click. */
    private ActivityController<MessageDetailActivity> detail(String userMessageId, int label) {
        // The list is resumed before each click because the previous detail left it paused. It is
        // paused again before the new detail is built.
        list.resume();
        int row = position(userMessageId);
        rows().performItemClick(null, row, row);
        Intent detail = started();
        list.pause();
        ActivityController<MessageDetailActivity> screen = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup();
        TextView go = screen.get().findViewById(R.id.btn_user_message_action_go);
        // label 0 means the message has no action, so the go button must be hidden. Otherwise its
        // text must match the label string before it is clicked.
        if (label == 0) {
            assertEquals(View.GONE, go.getVisibility());
        } else {
            assertEquals(app.getString(label), go.getText().toString());
            go.performClick();
        }
        return screen;
    }

    /**
     * Opens the detail and clicks its action, then checks that the next started activity is of
     * class screen and tears the detail down. It returns the intent so a caller can build that
     * screen.
     */
    private Intent opens(String userMessageId, int label, Class<?> screen) {
        ActivityController<MessageDetailActivity> c = detail(userMessageId, label);
        Intent next = started();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        c.pause().stop().destroy();
        return next;
    }

    @Test
    public void theDetailActionFollowsTheNotificationType() {
        openInbox();
        detail("9003", 0).pause().stop().destroy(); // general news: no action
        opens("9001", R.string.message_go_to_preauth, PreauthorizationActivity.class);
        Intent care = opens("9002", R.string.message_add_go_to_prevcare, PreventiveCareActivity.class);
        ListView measures = Robolectric.buildActivity(PreventiveCareActivity.class, care).setup().get().findViewById(R.id.list_preventive_care);
        StandIn.waitFor(() -> measures.getAdapter().getCount() == 2); // nothing cached: the screen asks for them
        opens("9004", R.string.message_add_to_calendar, CalendarActivity.class);

        // The lab result action starts LabResultDetailActivity with the sample id in the sampleID
        // extra.
        ActivityController<MessageDetailActivity> lab = detail("9007", R.string.message_lab_results);
        Intent labResult = started();
        assertEquals(LabResultDetailActivity.class.getName(), labResult.getComponent().getClassName());
        assertEquals("ls-a1f03101", labResult.getStringExtra("sampleID"));
        lab.pause().stop().destroy();

        // The rate encounter action adds a RateEncounterDialogFragment through the platform
        // fragment manager. It is found by its tag once added, and its arguments carry pcpName and
        // encounterType as strings.
        MessageDetailActivity rate = detail("9005", R.string.message_rate_encounter).get();
        StandIn.waitFor(() -> rate.getFragmentManager().findFragmentByTag("RateEncounterDialogFragment") != null);
        android.os.Bundle args = rate.getFragmentManager().findFragmentByTag("RateEncounterDialogFragment").getArguments();
        assertEquals("Dra. Marta Vega", args.getString("pcpName"));
        assertEquals("1", args.getString("encounterType")); // 18: a PCP encounter
    }
}
