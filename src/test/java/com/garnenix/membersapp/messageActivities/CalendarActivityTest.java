/*
 * Exercises the calendar screen against the member's events held by the StandIn server: moving
 * between months, marking event days, listing a day's events, and creating, editing and deleting
 * events through the event form dialog. The Calendar field shown mirrors the month on screen. It
 * starts at the current month, and move adds the same step after each arrow click. The grid, cell
 * and date helpers read it to find cells. Every change is followed by awaiting the action's
 * broadcast and then loaded, which waits for the month's events and for the progress dialog to
 * close, so checks read the updated grid. Each test signs in fresh, with the EventsManager
 * singleton reset first.
 */
package com.garnenix.membersapp.messageActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.managers.EventsManager;
import com.google.gson.JsonElement;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import standin.server.StandInServer;

/** Issue 8, calendar: the month view with the member's events, month changes, and creating, editing and deleting events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private CalendarActivity screen;
    /**
     * Starts in the current month, as the screen does, and is changed only by move, so the helpers
     * and the screen stay on the same month.
     */
    private final Calendar shown = Calendar.getInstance();

    @Before
    public void setUp() {
        server = StandIn.server();
        PinLockActivity.logout(app);
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        // Reset so that no events cached by an earlier test reach this screen.
        EventsManager.getInstance().resetInstance();
        StandIn.signIn("ana.rivera", "Member#101"); // events in March (4, 18, 27) and April (2, 22) 2025
        screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
    }

    private GridView grid() {
        return screen.findViewById(R.id.calendar_grid);
    }

    private String header() {
        return ((TextView) screen.findViewById(R.id.calendar_date_month_display)).getText() + " "
                + ((TextView) screen.findViewById(R.id.calendar_date_year_display)).getText();
    }

    /** Waits for the month's events and for the screen to take them (its progress closes). */
    private static void loaded() {
        // The eventsList broadcast must carry result 28 before the wait on the latest dialog
        // closing is made.
        assertEquals(28, StandIn.awaitBroadcast("eventsList").getIntExtra("result", -1));
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks an arrow (-1 previous, 1 next) and checks the month shown once its events arrived. */
    private void move(int step) {
        screen.findViewById(step > 0 ? R.id.calendar_next_button : R.id.calendar_prev_button).performClick();
        loaded();
        // shown advances only after the load succeeds, so a failed load stops the test before the
        // header is compared.
        shown.add(Calendar.MONTH, step);
        // The expected header is the short month name in the app's locale, upper-cased, then the
        // four-digit year. For example, March 2025 in English gives MAR 2025.
        String expected = new SimpleDateFormat("MMM", Helper.getCurrentLocale(app)).format(shown.getTime()).toUpperCase()
                + " " + new SimpleDateFormat("yyyy").format(shown.getTime());
        assertEquals(expected, header());
    }

    /** Steps back from this month to March 2025. */
    private void toMarch2025() {
        while (shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH) > 2025 * 12 + Calendar.MARCH) move(-1);
    }

    /** Days of the shown month painted as event days (white text). */
    private List<Integer> eventDays() {
        // A TreeSet removes duplicates and sorts, so two events on one day count once and the
        // result compares in ascending order.
        TreeSet<Integer> days = new TreeSet<>();
        ListAdapter cells = grid().getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            Date day = (Date) cells.getItem(i);
            // getView with no convertView builds a fresh cell, so its color reflects the adapter's
            // current data.
            TextView cell = (TextView) cells.getView(i, null, grid());
            // Date.getMonth is zero-based like Calendar.MONTH, so the two compare directly, and
            // cells of the neighbouring months shown in the grid are skipped. An event day is
            // recognised only by the white text color the adapter paints.
            if (day.getMonth() == shown.get(Calendar.MONTH) && cell.getCurrentTextColor() == app.getColor(R.color.white)) days.add(day.getDate());
        }
        return new ArrayList<>(days);
    }

    private int cell(int dayOfMonth) {
        ListAdapter cells = grid().getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            Date day = (Date) cells.getItem(i);
            // Only a cell in the shown month matches, so a day number that also appears in a
            // leading or trailing week of another month is not picked.
            if (day.getMonth() == shown.get(Calendar.MONTH) && day.getDate() == dayOfMonth) return i;
        }
        throw new AssertionError("no cell " + dayOfMonth);
    }

    private void tap(int dayOfMonth) {
        int i = cell(dayOfMonth);
        grid().performItemClick(null, i, i);
    }

    private List<String> dayList() {
        ListView events = screen.findViewById(R.id.lv_calendar_events);
        List<String> rows = new ArrayList<>();
        // Rows compare by their String.valueOf text, which in these checks is the start time, two
        // spaces and the title.
        for (int i = 0; i < events.getAdapter().getCount(); i++) rows.add(String.valueOf(events.getAdapter().getItem(i)));
        return rows;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /** Saves the open event form, then waits for the change and the month's reload. */
    private void save(String change) {
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(28, StandIn.awaitBroadcast(change).getIntExtra("result", -1));
        loaded();
    }

    /** A dialog button's listener runs from the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling right after the click runs that listener now, so any dialog it opens is the
        // latest one when the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the day's first event and returns its options dialog. */
    private AlertDialog openEvent() {
        ListView events = screen.findViewById(R.id.lv_calendar_events);
        // Position 0 is the selected day's first event. Its options dialog has edit on the
        // positive button and delete on the negative one, as the tests use it.
        events.performItemClick(null, 0, 0);
        return dialog();
    }

    private int eventsOnServer() {
        int n = 0;
        // Counts stored event records with userId 101. With the five events set up for the member
        // in March and April 2025, the count is 6 after a create and 5 after the delete.
        for (JsonElement e : server.state().records("events")) if (e.getAsJsonObject().get("userId").getAsInt() == 101) n++;
        return n;
    }

    @Test
    public void monthsChangeAndShowTheirEvents() {
        // Steps back one month at a time from the current month, checking each header on the way.
        toMarch2025();
        assertEquals(Arrays.asList(4, 18, 27), eventDays());
        tap(4);
        assertEquals(Arrays.asList("09:30  PCP visit"), dayList());
        tap(18);
        assertEquals(Arrays.asList("14:00  Lab work"), dayList());

        // April holds the other two events and May none. Stepping back twice returns to March with
        // the same days marked, so events survive repeated reloads.
        move(1);
        assertEquals(Arrays.asList(2, 22), eventDays());
        move(1);
        assertTrue(eventDays().isEmpty());
        move(-1);
        move(-1);
        assertEquals(Arrays.asList(4, 18, 27), eventDays());
    }

    /** "yyyy-MM-dd" of a day of the month shown. */
    private String date(int dayOfMonth) {
        // The clone is set, so setting the day leaves shown untouched for later cell lookups.
        Calendar day = (Calendar) shown.clone();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** In the month the screen opens on (no events yet): add, edit, then delete an event. */
    @Test
    public void createEditAndDeleteAnEvent() {
        // Selecting the 20th first makes the add form start on that day at 09:00.
        tap(20);
        screen.findViewById(R.id.btn_calendar_add).performClick();
        AlertDialog form = dialog();
        assertEquals(date(20) + " 09:00", ((EditText) form.findViewById(R.id.et_event_start)).getText().toString());
        type(form, R.id.et_event_title, "Cardiology");
        type(form, R.id.et_event_location, "Clinic 4");
        type(form, R.id.et_event_end, date(20) + " 10:00");
        save("createEvent");
        // The member had five events before this create.
        assertEquals(6, eventsOnServer());
        assertEquals(Arrays.asList(20), eventDays());
        assertEquals(Arrays.asList("09:00  Cardiology"), dayList());

        click(openEvent(), DialogInterface.BUTTON_POSITIVE); // edit
        form = dialog();
        assertEquals("Clinic 4", ((EditText) form.findViewById(R.id.et_event_location)).getText().toString());
        type(form, R.id.et_event_title, "Cardiology follow-up");
        // Moving the start and end to the 21st moves the marked day, which is then tapped to list
        // the edited event.
        type(form, R.id.et_event_start, date(21) + " 11:00");
        type(form, R.id.et_event_end, date(21) + " 12:00");
        save("editEvent");
        assertEquals(Arrays.asList(21), eventDays());
        tap(21);
        assertEquals(Arrays.asList("11:00  Cardiology follow-up"), dayList());

        click(openEvent(), DialogInterface.BUTTON_NEGATIVE); // delete
        // The delete has no form, so only the removal broadcast and the reload are awaited.
        assertEquals(28, StandIn.awaitBroadcast("removeEvent").getIntExtra("result", -1));
        loaded();
        assertEquals(5, eventsOnServer());
        assertTrue(eventDays().isEmpty());
        assertTrue(dayList().isEmpty());
    }

    /** An event from the month's last evening into the next month is kept whole and shows on its start day. */
    @Test
    public void anEventSpanningTwoMonths() {
        // last is the shown month's final day, for example 31 for March. next is set to day 1
        // before the month is added, so nextFirst names the first of the following month, such as
        // 2025-04-01 01:00 when March is shown.
        int last = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar next = (Calendar) shown.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String nextFirst = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()) + " 01:00";
        int i = cell(last);
        // The long-click listener is called directly with a freshly built cell view. It opens the
        // same event form as add, starting on the pressed day at 09:00.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getAdapter().getView(i, null, grid()), i, i);
        AlertDialog form = dialog();
        assertEquals(date(last) + " 09:00", ((EditText) form.findViewById(R.id.et_event_start)).getText().toString());
        type(form, R.id.et_event_title, "Night shift");
        type(form, R.id.et_event_start, date(last) + " 22:00");
        type(form, R.id.et_event_end, nextFirst);
        save("createEvent");
        assertEquals(Arrays.asList(last), eventDays());
        assertEquals(Arrays.asList("22:00  Night shift"), dayList());
        AlertDialog details = openEvent();
        // The details message joins start and end with " - ", which shows the end in the next
        // month was stored whole.
        assertTrue(((TextView) details.findViewById(android.R.id.message)).getText().toString().contains(date(last) + " 22:00 - " + nextFirst));
        details.dismiss();

        move(1); // the next month marks only the events that start in it
        assertTrue(eventDays().isEmpty());
    }
}
