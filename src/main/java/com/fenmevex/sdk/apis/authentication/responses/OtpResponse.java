package com.fenmevex.sdk.apis.authentication.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;

public class OtpResponse extends Response implements Serializable {

    private String user_phone;
    /**
     * Return the mobile number of current user
     *
     * @return user_phone: mobile_number
     */
    public String getMobileNumber() {
        return user_phone;
    }

    /**
     * Return email of current user
     *
     * @return user_email: Email of current user
     */
    public String getUserEmail() {
        return user_email;
    }

    /**
     * Protected, unlike user_phone, so subclasses can read it directly.
     */
    protected String user_email;
}
