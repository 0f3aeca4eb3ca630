/*
 * Gson maps the JSON keys auth_type and otp_info onto this response, and turns each element of the
 * otp_info array into an OtpInfo holding otp_type and sent_to. If a key is absent from the body,
 * its field stays null, so the list getter can return null rather than an empty list.
 */
package com.fenmevex.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

import java.util.ArrayList;

public class OTPAuthResponse extends Response {

    @SerializedName("auth_type")
    private String authType;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    @SerializedName("otp_info")
    private ArrayList<OtpInfo> listOtpInfo;


    public void setListOtpInfo(ArrayList<OtpInfo> listOtpInfo) {
        this.listOtpInfo = listOtpInfo;
    }

    public ArrayList<OtpInfo> getListOtpInfo() {
        return listOtpInfo;
    }


    /**
     * Being static, it needs no enclosing OTPAuthResponse, so Gson can build each array element on
     * its own.
     */
    public static class OtpInfo {

        @SerializedName("otp_type")
        String otpType;

        public String getOtpType() {
            return otpType;
        }

        public void setOtpType(String otpType) {
            this.otpType = otpType;
        }

        public String getSentTo() {
            return sentTo;
        }

        public void setSentTo(String sentTo) {
            this.sentTo = sentTo;
        }

        @SerializedName("sent_to")
        String sentTo;

    }

}
