package com.garnenix.membersapp.managers;

import com.garnenix.membersapp.common.UserEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The calendar's events (filled by ActionGetEventsListHandler) and the day selected on it.
 */
public class EventsManager {

    private static EventsManager instance;

    private List<UserEvent> events = new ArrayList<>();
    private Date selectedDate = new Date();

    public static synchronized EventsManager getInstance() {
        if (instance == null) instance = new EventsManager();
        return instance;
    }

    /** Drops the loaded events and selects today again. */
    public void resetInstance() {
        events = new ArrayList<>();
        selectedDate = new Date();
    }

    public List<UserEvent> getEvents() {
        return events;
    }

    public void setEvents(List<UserEvent> events) {
        this.events = events;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    /** The start days of the events that fall in the month of the given date. */
    public HashSet<Date> getEventsAsDatesForMonth(Calendar month) {
        HashSet<Date> days = new HashSet<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (UserEvent event : events) {
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(format.parse(event.getStartDate()));
                if (day.get(Calendar.YEAR) == month.get(Calendar.YEAR) && day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    days.add(day.getTime());
                }
            } catch (ParseException | NullPointerException e) {
                // An event without a readable start date has no day to mark.
            }
        }
        return days;
    }
}
