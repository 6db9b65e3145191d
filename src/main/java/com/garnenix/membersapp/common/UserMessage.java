/*
 * Holds one message sent to a user: its notification type, title and body, whether and when it was
 * viewed, when it was created, and ids for the message, a related object and a reference. Each
 * field has a plain getter and setter with no checks or conversion. Every field stays null until
 * it is set, except the edit-mode flag.
 */
package com.garnenix.membersapp.common;

import java.util.Date;

public class UserMessage {
    private String userMessageId;
    private String userId;
    private NotificationType notificationType;
    private String title;
    private String body;
    /**
     * This is a boxed Boolean, so getIsViewed returns null until it is set, and unboxing that
     * result into a boolean throws NullPointerException.
     */
    private Boolean isViewed;
    private String objectId;
    private Date createdDate;
    private Date viewedDate;
    /**
     * Starts false, so getInEditMode on a new message returns false rather than null, though
     * setInEditMode(null) can still store null.
     */
    private Boolean isInEditMode = false;
    private String userMessageProtectedId;
    private String referenceId; private String referenceProtectedId;

    public String getUserMessageId() {
        return userMessageId;
    }

    public void setUserMessageId(String id) {
        userMessageId = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType type) {
        notificationType = type;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Boolean getIsViewed() {
        return isViewed;
    }

    public void setIsViewed(Boolean isViewed) {
        this.isViewed = isViewed;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getViewedDate() {
        return viewedDate;
    }

    /**
     * The Date passed in is stored as that same object, so changing it afterwards also changes
     * this message's viewed date; the created date is stored the same way.
     */
    public void setViewedDate(Date viewedDate) {
        this.viewedDate = viewedDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Boolean getInEditMode() {
        return isInEditMode;
    }

    public void setInEditMode(Boolean inEditMode) {
        isInEditMode = inEditMode;
    }

    public String getUserMessageIdProtected(){
        return this.userMessageProtectedId;
    }

    public void setUserMessageIdProtected(String userMessageProtectedId){
        this.userMessageProtectedId = userMessageProtectedId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceid) {
        this.referenceId = referenceid;
    }

    public String getReferenceProtectedId() {
        return referenceProtectedId;
    }

    public void setReferenceProtectedId(String referenceProtectedId) {
        this.referenceProtectedId = referenceProtectedId;
    }
}
