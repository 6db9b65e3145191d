/*
 * Shows a month calendar with event days marked, lists the selected day's events, and creates,
 * edits and deletes events through MMMIntentService. Each request replies with a broadcast named
 * ACTION plus eventsList, createEvent, editEvent or removeEvent, handled by eventsReceiver only
 * while the activity is resumed. Month navigation is deferred: the direction goes into
 * pendingMove, the target month is fetched, and the calendar moves only when the events arrive. A
 * successful change reloads the selected date's month, so the marks and the list always come from
 * the server. EventsManager holds the events and the selected day shared with MMMCalendarView.
 */
package com.garnenix.membersapp.messageActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.UserEvent;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.MMMCalendarView;
import com.garnenix.membersapp.managers.EventsManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's calendar: a month of MMMCalendarView with the days that hold events (EventsManager,
 * filled by the events request) and the events of the selected day below it. A tap selects a
 * day; a long press or the add button creates an event on it; tapping an event edits or deletes
 * it. Each change reloads the month's events from the server.
 */
public class CalendarActivity extends MMMActivity implements SpinnerDialog, MMMCalendarView.EventHandler {

    /**
     * Prefix of the broadcast actions; the filter and the receiver compare full names such as
     * ACTION + "eventsList".
     */
    private static final String ACTION = "com.garnenix.membersapp.common.MMMIntentService.";
    // what the user types for start and end, e.g. "2025-03-14 09:30"
    private static final String INPUT_FORMAT = "yyyy-MM-dd HH:mm";

    private MMMCalendarView calendarView;
    private TextView dayTitle;
    private ListView eventsList;
    /**
     * Kept parallel to the rows handed to the list adapter: row i shows dayEvents.get(i), which is
     * how a tap finds its event.
     */
    private final List<UserEvent> dayEvents = new ArrayList<>();
    private ProgressDialog progress;
    // the month change waiting for its events: 1 next, -1 previous, 0 the shown month again
    private int pendingMove;

    @Override
    public void OnProgressShow() {
        // Each call creates a new dialog; the field keeps only the latest, which is the one
        // OnProgressDismiss closes.
        progress = ProgressDialog.show(this, "", getString(R.string.checking_data), true);
    }

    @Override
    public void OnProgressDismiss() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    private final BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnProgressDismiss();
            // Only a result extra of 28 counts as success. A missing extra defaults to 8 and so is
            // handled as a failure.
            if (intent.getIntExtra("result", 8) != 28) {
                // Dropping the pending move keeps the calendar on the month it shows. The server's
                // fail-reasons are shown when present, otherwise a generic network error.
                pendingMove = 0;
                String reason = intent.getStringExtra("fail-reasons");
                UIHelper.promptMessage(null, reason != null ? reason : getString(R.string.error_network), CalendarActivity.this, null);
            } else if (intent.getAction().equals(ACTION + "eventsList")) {
                // The calendar moves only now, after the new month's events are in EventsManager.
                // A zero move just redraws the month already shown.
                if (pendingMove > 0) {
                    calendarView.moveToNextMonth();
                } else if (pendingMove < 0) {
                    calendarView.moveToPreviousMonth();
                } else {
                    calendarView.updateCalendar();
                }
                // Cleared so that a later reload of the same month does not move the calendar
                // again; the day list is then rebuilt from the fresh events.
                pendingMove = 0;
                showSelectedDay();
            } else {
                // an event was created, changed or removed: reload the month shown
                loadMonth(0, EventsManager.getInstance().getSelectedDate());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        calendarView = findViewById(R.id.calendar_view);
        calendarView.setEventHandler(this);
        dayTitle = findViewById(R.id.tv_calendar_day);
        eventsList = findViewById(R.id.lv_calendar_events);
        eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEventOptions(dayEvents.get(position));
            }
        });
        findViewById(R.id.btn_calendar_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDialog(null);
            }
        });
        // onCreate starts no request, so the first list shows whatever events EventsManager
        // already holds.
        showSelectedDay();

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Calendar.Main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the pair stays balanced. A reply arriving
        // while the activity is paused is not handled.
        IntentFilter filter = new IntentFilter(ACTION + "eventsList");
        filter.addAction(ACTION + "createEvent");
        filter.addAction(ACTION + "editEvent");
        filter.addAction(ACTION + "removeEvent");
        registerReceiver(eventsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(eventsReceiver);
    }

    /** Fetches the events of the month holding the given day; the move applies when they arrive. */
    private void loadMonth(int move, Date inMonth) {
        // The direction is stored before the request starts, so the receiver knows where to move
        // when the reply arrives.
        pendingMove = move;
        OnProgressShow();
        // The two edges that Helper.getMonthEdge returns for the date become the start and end of
        // the events range requested.
        String[] edges = Helper.getMonthEdge(inMonth);
        MMMIntentService.startActionGetEventsList(getApplicationContext(), edges[0], edges[1]);
    }

    /**
     * Works on a clone, so the caller's calendar is untouched. Pinning the day to 1 before adding
     * makes the result exactly the first of the target month: for a calendar on 31 January with
     * add 1, this gives 1 February.
     */
    private static Date firstOfMonth(Calendar month, int add) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, add);
        return first.getTime();
    }

    @Override
    public void getNextMonth(Calendar newMonth) {
        // The month fetched is the one after newMonth; the view moves there once its events
        // arrive.
        loadMonth(1, firstOfMonth(newMonth, 1));
    }

    @Override
    public void getPreviousMonth(Calendar newMonth) {
        loadMonth(-1, firstOfMonth(newMonth, -1));
    }

    @Override
    public void onDayLongPress(Date date) {
        // The day is selected first, so the new-event form that opens defaults its start to the
        // pressed day.
        EventsManager.getInstance().setSelectedDate(date);
        showSelectedDay();
        showEventDialog(null);
    }

    @Override
    public void onDayPress(Date date) {
        EventsManager.getInstance().setSelectedDate(date);
        calendarView.updateCalendar();
        showSelectedDay();
    }

    /** Lists the events that start on the selected day, with their start time. */
    private void showSelectedDay() {
        Date day = EventsManager.getInstance().getSelectedDate();
        dayTitle.setText(DateFormat.getDateInstance(DateFormat.FULL, Helper.getCurrentLocale(this)).format(day));
        // Events are matched as text against the day, so "2025-03-14" matches a start of
        // "2025-03-14T09:30:00". An event is listed only on the day it starts.
        String prefix = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
        dayEvents.clear();
        List<String> rows = new ArrayList<>();
        for (UserEvent event : EventsManager.getInstance().getEvents()) {
            if (event.getStartDate() != null && event.getStartDate().startsWith(prefix)) {
                dayEvents.add(event);
                String when = toInput(event.getStartDate());
                // toInput turns the start into "2025-03-14 09:30", and the text from index 11 on
                // is the time, so the row reads "09:30  Title". A start of 11 characters or fewer
                // shows the title alone.
                rows.add((when.length() > 11 ? when.substring(11) + "  " : "") + event.getTitle());
            }
        }
        // A new adapter is set on each call, replacing the rows of the previous day.
        eventsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void showEventOptions(final UserEvent event) {
        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Calendar.Detail);
        // The end, location and description lines appear only when those values are not null.
        String details = event.getTitle() + "\n" + toInput(event.getStartDate())
                + (event.getEndDate() != null ? " - " + toInput(event.getEndDate()) : "")
                + (event.getLocation() != null ? "\n" + event.getLocation() : "")
                + (event.getDescription() != null ? "\n\n" + event.getDescription() : "");
        new AlertDialog.Builder(this)
                .setMessage(details)
                .setPositiveButton(R.string.calendar_edit_event, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showEventDialog(event);
                    }
                })
                .setNegativeButton(R.string.calendar_delete_event, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        OnProgressShow();
                        // The progress dialog closes when the removeEvent broadcast arrives; on
                        // success the month is then reloaded.
                        MMMIntentService.startActionDeleteEvent(getApplicationContext(), event.getEventId());
                    }
                })
                .setNeutralButton(R.string.ok, null)
                .show();
    }

    /** The form of a new event (null) on the selected day, or of an event being edited. */
    private void showEventDialog(final UserEvent event) {
        addFirebaseAnalitycsEvent(event == null ? Constants.GoogleAnalytics.Calendar.Add : Constants.GoogleAnalytics.Calendar.Edit);
        final View form = getLayoutInflater().inflate(R.layout.dialog_calendar_event, null);
        final EditText title = form.findViewById(R.id.et_event_title);
        final EditText description = form.findViewById(R.id.et_event_description);
        final EditText location = form.findViewById(R.id.et_event_location);
        final EditText start = form.findViewById(R.id.et_event_start);
        final EditText end = form.findViewById(R.id.et_event_end);
        if (event != null) {
            title.setText(event.getTitle());
            description.setText(event.getDescription());
            location.setText(event.getLocation());
            start.setText(toInput(event.getStartDate()));
            end.setText(toInput(event.getEndDate()));
        } else {
            // A new event starts at 09:00 on the selected day, for example "2025-03-14 09:00", and
            // its end is left empty.
            start.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(EventsManager.getInstance().getSelectedDate()) + " 09:00");
        }
        new AlertDialog.Builder(this)
                .setTitle(event == null ? R.string.calendar_add_event : R.string.calendar_edit_event)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.calendar_save_event, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String from = toApi(start.getText().toString());
                        String to = toApi(end.getText().toString());
                        // The start must parse. An empty end is sent as null, but an end that is
                        // filled in and does not parse blocks the save.
                        if (from == null || (to == null && end.getText().toString().trim().length() > 0)) {
                            UIHelper.promptMessage(null, getString(R.string.calendar_invalid_date), CalendarActivity.this, null);
                            return;
                        }
                        OnProgressShow();
                        if (event == null) {
                            MMMIntentService.startActionCreateNewEvent(getApplicationContext(), title.getText().toString(),
                                    description.getText().toString(), location.getText().toString(), from, to);
                        } else {
                            MMMIntentService.startActionEditEvent(getApplicationContext(), event.getEventId(), title.getText().toString(),
                                    description.getText().toString(), location.getText().toString(), from, to);
                        }
                    }
                })
                .show();
    }

    /** "2025-03-14T09:30:00" as typed in the form, "2025-03-14 09:30" (null stays empty). */
    private static String toInput(String apiDate) {
        if (apiDate == null) {
            return "";
        }
        String text = apiDate.replace('T', ' ');
        // Keeps the first 16 characters, "yyyy-MM-dd HH:mm", dropping the seconds. Shorter text is
        // kept whole.
        return text.length() > 16 ? text.substring(0, 16) : text;
    }

    /** The typed date in the server's format, or null when it cannot be read. */
    private static String toApi(String input) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(INPUT_FORMAT, Locale.US);
            // Strict parsing rejects "2025-02-30 09:00" instead of rolling it into March. An empty
            // field fails to parse and yields null, which is how an empty end becomes a null end.
            format.setLenient(false);
            // A valid input is re-formatted with Helper.API_DATE_FORMAT before being sent.
            return new SimpleDateFormat(Helper.API_DATE_FORMAT, Locale.US).format(format.parse(input.trim()));
        } catch (ParseException e) {
            return null;
        }
    }
}
