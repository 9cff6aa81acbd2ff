package com.belvator.security.suite.entities;

/**
 * A server answer: the body text and the HTTP code (-1 when no answer came).
 */
public class ResponseObject {
    private final String response;
    private final int responseCode;

    public ResponseObject(String response, int responseCode) {
        this.response = response;
        this.responseCode = responseCode;
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
