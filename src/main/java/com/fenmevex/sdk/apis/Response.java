package com.fenmevex.sdk.apis;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The answer of the server to a request: HTTP status, raw body and headers, and the OAuth-style
 * error fields that Gson fills from an error body.
 */
public class Response implements Serializable {

    private transient int statusCode;
    private transient String statusMessage;
    private transient String jsonResponse;
    private transient HashMap<String, String> responseHeaders;

    private String error;

    @SerializedName("error_description")
    private String errorDescription;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HashMap<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
