/*
 * Tells whether the member has accepted the PRESS disclaimer.
 */
package com.garnenix.membersapp.model.PRESS;

public class PressDisclaimerStatus {
    public boolean disclaimerAccepted;
}
