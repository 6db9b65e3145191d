package com.garnenix.membersapp.common.responses;

/**
 * Answer of the forgot-password call: whether the request was taken and the server's message.
 */
public class ForgotDataResponse {

    private boolean isValid;
    private String responseDescription;

    public boolean isValid() {
        return isValid;
    }

    public String getResponseDescription() {
        return responseDescription;
    }
}
