/*
 * Holds a notification type as two strings, an id and a type, with plain getters and setters that
 * accept any value, null included.
 */
package com.garnenix.membersapp.common;

public class NotificationType {
    private String notificationTypeId;
    private String type;

    public String getNotificationTypeId()
    {
        return notificationTypeId;
    }

    public void setNotificationTypeId(String value)
    {
        this.notificationTypeId = value;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String value)
    {
        this.type = value;
    }

}
