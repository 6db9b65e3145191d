package com.garnenix.membersapp.model;

/** Asks a vending-machine code for the plain beneficiary id; CodeType 1 = PIN code. */
public class AuthorizationCodeRequestModel {
    public int BeneficiaryId;
    public int CodeType;
    /** Without a session (UserValidationActivity): the member is named by card id and birth date (yyyy-MM-dd). */
    public String MemberId;
    public String BirthDate;
}
