package com.fenmevex.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entered one-time code with its channel, sent in the "otp_info" list of VerifyOTP.
 */
public class OTPVerifyInfo {

    @SerializedName("otp_type")
    private String otpType;

    private String otp;

    /**
     * Gson writes these fields as "otp_type" and "otp". Nothing reads them back, because there are
     * no getters.
     */
    public OTPVerifyInfo(String otpType, String otp) {
        this.otpType = otpType;
        this.otp = otp;
    }
}
