package com.garnenix.membersapp.model;

/** Outcome of a change: valid, or a title and description telling why not. */
public class ValidationResponseModel {
    public boolean isValid;
    public String responseTitle;
    public String responseDescription;
}
