package com.melmelor.services.fcm.models;

import com.melmelor.models.Notification;

import java.io.Serializable;

/**
 * The group event of a push, sent to the group screens with the "groups.intent.filter" broadcast.
 */
public class GroupsPush implements Serializable {
    public final String type;
    public final String idUser;
    public final int idGroup;
    public final boolean isUserInRange;
    public final boolean isConnected;

    public GroupsPush(Notification notification) {
        type = notification.getType();
        idUser = notification.getIdUser();
        idGroup = notification.getIdGroup();
        isUserInRange = notification.isUserInRange();
        isConnected = notification.isConnected();
    }
}
