package com.garnenix.membersapp.common;

/**
 * One calendar event of the user. Dates are the server's ISO text, e.g. "2025-03-14T09:30:00".
 */
public class UserEvent {
    private String eventId;
    private String title;
    private String description;
    private String location;
    private String startDate;
    private String endDate;

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
