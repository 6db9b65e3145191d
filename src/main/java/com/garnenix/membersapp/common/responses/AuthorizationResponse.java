/*
 * Holds an access-token reply; getExpiresInMilliseconds reads expires_in as whole seconds, so
 * "3600" gives 3600000, and a null or non-numeric value throws NumberFormatException.
 */
package com.garnenix.membersapp.common.responses;

public class AuthorizationResponse {
    private String access_token;
    private String token_type;
    private String expires_in;

    public int getExpiresInMilliseconds() {
        return Integer.parseInt(this.expires_in) * 1000;
    }
    public String getAccessToken() {
        return this.access_token;
    }

    @Override
    public String toString() {
        return this.token_type + " - ";
    }
}
