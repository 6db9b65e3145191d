package com.garnenix.membersapp.common.responses;

/**
 * A security question: its id and its text (shown as the item text in lists).
 */
public class SecurityQuestion {

    private int securityQuestionId;
    private String securityQuestionText;

    public SecurityQuestion(int securityQuestionId, String securityQuestionText) {
        this.securityQuestionId = securityQuestionId;
        this.securityQuestionText = securityQuestionText;
    }

    public int getSecurityQuestionId() {
        return securityQuestionId;
    }

    public String getSecurityQuestionText() {
        return securityQuestionText;
    }

    @Override
    public String toString() {
        return securityQuestionText;
    }
}
