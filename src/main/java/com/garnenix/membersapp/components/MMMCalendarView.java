/*
 * Shows a month calendar: a header with month and year labels, previous and next buttons, and a
 * 42-day grid that starts on the Sunday on or before the first of the displayed month. The buttons
 * do not change the month; they pass currentDate to the EventHandler. The month changes only when
 * moveToNextMonth or moveToPreviousMonth is called; both store the new date as EventsManager's
 * selected date and rebuild the grid. Each cell is coloured from EventsManager's event dates for
 * the month and its selected date. A tap reports the day's Date to the handler, and a long press
 * also draws a border on that cell.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMTextView;
import com.garnenix.membersapp.managers.EventsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class MMMCalendarView extends LinearLayout {
    // for logging
    private static final String LOGTAG = "MMM Calendar";

    // how many days to show, defaults to six weeks, 42 days
    private static final int DAYS_COUNT = 42;

    /**
     * Fallback month pattern when the layout gives none.
     */
    private static final String DATE_FORMAT_MONTH = "MMM";
    private static final String DATE_FORMAT_YEAR = "yyyy";

    // default date format
    private String dateFormatMonth;
    private String dateFormatYear;

    // current displayed month
    private Calendar currentDate = Calendar.getInstance();

    private View currentSelectedDate;
    private Drawable currentSelectedDateBg;

    //event handling
    private EventHandler eventHandler = null;

    // internal components
    private LinearLayout header;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDateMonth;
    private TextView txtDateYear;
    private GridView grid;

    int[] monthSeason = new int[]{2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};

    private Context mContext;

    public MMMCalendarView(Context context) {
        // Does not call initControl, so with this constructor no layout is inflated and the child
        // fields stay null; only the attribute constructors build the view.
        super(context);
    }

    public MMMCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context, attrs);
        mContext = context;
    }

    public MMMCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context, attrs);
    }

    private void initControl(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mmm_calendar, this);

        // Formats must be loaded and the child views found before updateCalendar, which formats
        // the labels and sets the grid adapter.
        loadDateFormat(attrs);
        assignUiElements();
        assignClickHandlers();

        updateCalendar();
    }

    private void loadDateFormat(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);

        try {
            // Reads the styleable's first attribute by index; if it is absent the result is null
            // and "MMM" is used. The year pattern is always "yyyy", whatever the attributes.
            dateFormatMonth = ta.getString(0);
            if (dateFormatMonth == null)
                dateFormatMonth = DATE_FORMAT_MONTH;

            dateFormatYear = DATE_FORMAT_YEAR;
        } finally {
            // In finally so the TypedArray is recycled even if reading fails.
            ta.recycle();
        }
    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        header = findViewById(R.id.calendar_header);
        btnPrev = findViewById(R.id.calendar_prev_button);
        btnNext = findViewById(R.id.calendar_next_button);
        txtDateMonth = findViewById(R.id.calendar_date_month_display);
        txtDateYear = findViewById(R.id.calendar_date_year_display);
        grid = findViewById(R.id.calendar_grid);
    }

    private void assignClickHandlers() {
        // ask the handler for the next month
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the live currentDate, not a copy, so a handler that changes it
                // changes the view's month.
                if (eventHandler != null)
                    eventHandler.getNextMonth(currentDate);
            }
        });

        // ask the handler for the previous month
        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventHandler != null)
                    eventHandler.getPreviousMonth(currentDate);
            }
        });

        // long-pressing a day
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> view, View cell, int position, long id) {
                // Without a handler the long press is not consumed and nothing is highlighted.
                if (eventHandler == null)
                    return false;

                // Restores the previously highlighted cell's saved background before saving the
                // new one, so the long-press border is on one cell at a time.
                if (getCurrentSelectedDate() != null)
                    getCurrentSelectedDate().setBackground(getCurrentSelectedDateBg());

                setCurrentSelectedDate(cell);
                setCurrentSelectedDateBg(cell.getBackground());

                //set selected day border color
                cell.setBackground(getResources().getDrawable(R.drawable.calendar_selected_day_border));

                // convert to date
                Date date = (Date) view.getItemAtPosition(position);
                // The item is the cell's Date, including days of the adjacent months shown in the
                // grid.
                eventHandler.onDayLongPress(date);

                return true;
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (eventHandler != null) {
                    // convert to date
                    Date date = (Date) adapterView.getItemAtPosition(position);
                    eventHandler.onDayPress(date);
                }
            }
        });
    }

    public void moveToNextMonth() {
        // Example: on the 31st of a month, moving from January 31 gives February 28 in a common
        // year (add clamps it, then min(31, 28) = 28), and moving on from February 28 gives March
        // 31 (min(31, 31)).
        currentDate.add(Calendar.MONTH, 1);
        // The day of month is aligned to today's day (the month's last day when shorter), and that
        // date becomes the selected date that getView highlights.
        currentDate.set(Calendar.DATE, Math.min(Calendar.getInstance().get(Calendar.DATE), currentDate.getActualMaximum(Calendar.DATE)));

        // Stored before updateCalendar because getView compares every cell against this selected
        // date.
        EventsManager.getInstance().setSelectedDate(currentDate.getTime());
        updateCalendar();
    }

    public void moveToPreviousMonth() {
        currentDate.add(Calendar.MONTH, -1);
        // Same alignment going back; for example on the 31st, April 30 moves to March 31, while
        // March 31 moves to February 28 in a common year.
        currentDate.set(Calendar.DATE, Math.min(Calendar.getInstance().get(Calendar.DATE), currentDate.getActualMaximum(Calendar.DATE)));

        EventsManager.getInstance().setSelectedDate(currentDate.getTime());
        updateCalendar();
    }

    public void updateCalendar() {
        ArrayList<Date> cells = new ArrayList<>();
        // A clone, so stepping it back to the week start and forward through 42 days leaves
        // currentDate unchanged.
        Calendar calendar = (Calendar) currentDate.clone();

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday, so a month starting on a Wednesday (4) gives 3, and
        // the grid begins 3 days earlier on Sunday; the largest offset, 6, plus 31 days is 37,
        // which fits in 42 cells.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);


        while (cells.size() < DAYS_COUNT) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Fetched for currentDate's month; getView tolerates a null set and then marks no event
        // days.
        HashSet<Date> events = EventsManager.getInstance().getEventsAsDatesForMonth(currentDate);
        // A new adapter on each update, so every cell is rebuilt for the new month.
        grid.setAdapter(new CalendarAdapter(getContext(), cells, events));

        // assign labels for month
        SimpleDateFormat sdfMon = new SimpleDateFormat(dateFormatMonth, Helper.getCurrentLocale(getContext()));
        SimpleDateFormat sdfYear = new SimpleDateFormat(dateFormatYear);
        txtDateMonth.setText(sdfMon.format(currentDate.getTime()).toUpperCase());
        txtDateYear.setText(sdfYear.format(currentDate.getTime()).toUpperCase());

        // update background
        int curMonth = currentDate.get(Calendar.MONTH);
        int season = monthSeason[curMonth];
        header.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public View getCurrentSelectedDate() {
        return currentSelectedDate;
    }

    public void setCurrentSelectedDate(View currentSelectedDate) {
        this.currentSelectedDate = currentSelectedDate;
    }

    public Drawable getCurrentSelectedDateBg() {
        return currentSelectedDateBg;
    }

    public void setCurrentSelectedDateBg(Drawable currentSelectedDateBg) {
        this.currentSelectedDateBg = currentSelectedDateBg;
    }

    /**
     * Callbacks out of the view; none of them changes the displayed month by itself.
     */
    public interface EventHandler {
        void getNextMonth(Calendar newMonth);

        void getPreviousMonth(Calendar newMonth);

        void onDayLongPress(Date date);

        void onDayPress(Date date);
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Colours each day cell from the event set and EventsManager's selected date, then greys days
     * outside the displayed month.
     */
    private class CalendarAdapter extends ArrayAdapter<Date> {

        private LayoutInflater inflater;
        private HashSet<Date> eventDays;

        public CalendarAdapter(Context context, ArrayList<Date> days, HashSet<Date> eventDays) {
            super(context, R.layout.mmm_calendar_day, days);
            this.eventDays = eventDays;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // day in question
            Date date = getItem(position);
            // Deprecated Date getters give the day of month, the 0-based month and the year minus
            // 1900; values are only compared with other values from the same getters, so the
            // offsets cancel.
            int day = date.getDate();
            int month = date.getMonth();
            int year = date.getYear();

            // The displayed month, used at the end to grey out days of the neighbouring months.
            Date dt = currentDate.getTime();

            boolean dayHasEvents = false;

            // inflate item if it does not exist yet
            if (convertView == null) {
                // The cell layout's root must be an MMMTextView, since the view is cast to it
                // below.
                convertView = inflater.inflate(R.layout.mmm_calendar_day, parent, false);
            }

            if (eventDays != null) {
                // Matches by day, month and year only, ignoring time of day; the scan stops at the
                // first event on this day.
                for (Date eventDate : eventDays) {
                    if (eventDate.getDate() == day && eventDate.getMonth() == month
                            && eventDate.getYear() == year) {

                        // getSelectedDate is read for every matching cell and again below, so
                        // EventsManager must hold a selected date before the grid is drawn.
                        if ((eventDate.getDate() == EventsManager.getInstance().getSelectedDate().getDate())
                                && (eventDate.getMonth() == EventsManager.getInstance().getSelectedDate().getMonth())
                                && (eventDate.getYear() == EventsManager.getInstance().getSelectedDate().getYear())) {

                            convertView.setBackground(getResources().getDrawable(R.drawable.calendar_day_border_background));
                        } else {
                            convertView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }

                        // Stops the selected-day border below from replacing the event background.
                        dayHasEvents = true;

                        ((MMMTextView) convertView).setTextColor(getResources().getColor(R.color.white));
                        break;
                    }
                }
            }

            // A selected day with no events gets the same border the long press draws.
            if (!dayHasEvents && day == EventsManager.getInstance().getSelectedDate().getDate()
                    && month == EventsManager.getInstance().getSelectedDate().getMonth()
                    && year == EventsManager.getInstance().getSelectedDate().getYear()) {
                convertView.setBackground(getResources().getDrawable(R.drawable.calendar_selected_day_border));
            }

            // if this day is outside current month, grey it out
            if (month != dt.getMonth() || year != dt.getYear())
                ((TextView) convertView).setTextColor(getResources().getColor(R.color.userProfileBackground));

            // set text
            ((TextView) convertView).setText(String.valueOf(date.getDate()));

            return convertView;
        }
    }
}
