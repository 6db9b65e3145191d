/*
 * Mutable bean holding one caregiver's contact details. Every field is a String with a matching
 * getter and setter, and none is checked, so null and empty text pass through unchanged.
 */
package com.garnenix.membersapp.common;

/**
 * A caregiver linked to the member (my caregivers) or the signed-in caregiver's own data.
 */
public class Caregiver {

    /**
     * The contact id is text, not an int as in the other beans here. An unset value reads as null.
     */
    private String contactId;
    private String caregiverUsername;
    private String firstName;
    private String lastName;
    /**
     * The relationship is free text, and no set of allowed values is enforced here.
     */
    private String relationship;
    private String email;
    private String phoneNumber;
    /**
     * Because the zip code is held as a String, leading zeros are kept exactly as given.
     */
    private String zipCode;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getCaregiverUsername() {
        return caregiverUsername;
    }

    public void setCaregiverUsername(String caregiverUsername) {
        this.caregiverUsername = caregiverUsername;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
