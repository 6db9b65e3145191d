/*
 * Answer to a security-question request: a valid flag and a descriptive message.
 */
package com.garnenix.membersapp.model.security;

public class SecurityQuestionResponse {
    public boolean isValid;
    public String responseDescription;
}
