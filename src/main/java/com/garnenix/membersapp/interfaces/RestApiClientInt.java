package com.garnenix.membersapp.interfaces;

/**
 * Callback of RestAPIClient: response with the parsed body of a 2xx answer, failure(T) with an
 * error body parsed into T, failure() when there is nothing to parse (transport error).
 */
public interface RestApiClientInt<T> {

    void response(T response);

    void failure();

    void failure(T response);
}
