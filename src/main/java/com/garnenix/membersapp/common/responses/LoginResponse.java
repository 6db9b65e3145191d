package com.garnenix.membersapp.common.responses;

/**
 * OAuth token answer (login and user refresh), or its error body. error_description is itself JSON
 * text, read into ErrorDescription.
 */
public class LoginResponse {

    private String access_token;
    private String token_type;
    private String expires_in;
    private String refresh_token;
    private String error;
    private String error_description;

    public String getAccessToken() {
        return access_token;
    }

    /** expires_in is in seconds (integer text or number). */
    public int getExpiresInMilliseconds() {
        return Integer.parseInt(expires_in) * 1000;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    /** The server's message inside error_description. */
    public static class ErrorDescription {

        private boolean isValid;
        private String responseDescription;

        public boolean isValid() {
            return isValid;
        }

        public String getResponseDescription() {
            return responseDescription;
        }
    }
}
