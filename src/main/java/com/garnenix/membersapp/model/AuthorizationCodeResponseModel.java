/*
 * Holds the authorization code a server answer carries, readable through one getter.
 */
package com.garnenix.membersapp.model;

public class AuthorizationCodeResponseModel {
    private String authorizationCode;

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
