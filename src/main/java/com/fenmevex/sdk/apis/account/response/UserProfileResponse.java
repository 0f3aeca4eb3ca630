/*
 * Holds the profile fields that Gson fills from the reply's JSON, so the snake_case field names
 * must match the reply's keys; the getters only read them.
 */
package com.fenmevex.sdk.apis.account.response;

import com.fenmevex.sdk.apis.Response;

public class UserProfileResponse extends Response {
    private String user_id;
    private String user_name;
    private String user_email;
    private String mobile_number;

    public String getUserID() {
        return this.user_id;
    }
    public String getUsername() {
        return this.user_name;
    }

    public String getUserEmail() {
        return this.user_email;
    }

    public String getMobileNumber() {
        return this.mobile_number;
    }
}
