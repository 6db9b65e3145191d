package com.garnenix.membersapp.model.requests;

/** Body naming a person by e-mail: a caregiver to invite, or the account of a forgotten password. */
public class InviteCaregiverParams {
    public String FirstName;
    public String LastName;
    public String Email;
}
