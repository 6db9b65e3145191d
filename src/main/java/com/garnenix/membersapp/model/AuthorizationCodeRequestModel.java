package com.garnenix.membersapp.model;

/** Asks a vending-machine code for the plain beneficiary id; CodeType 1 = PIN code. */
public class AuthorizationCodeRequestModel {
    public int BeneficiaryId;
    public int CodeType;
}
