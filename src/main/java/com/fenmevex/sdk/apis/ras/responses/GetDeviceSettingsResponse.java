package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;

/**
 * Class representing the GET device settings response
 * <p>
 * This class is responsible for representing the fields from device settings request to server
 * </p>
 */
public class GetDeviceSettingsResponse extends Response implements Serializable {

    /**
     * Not mapped from JSON; callers set it through setDeviceID.
     */
    private String deviceID;

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    private String device_key_type;

    /**
     * Booleans and the int default to false and 0 when the JSON omits them, so a missing field
     * reads as not required.
     */
    private boolean secure_element_required;

    private boolean biometric_required;

    /**
     * Passed straight to key generation in KeyPairGenerationTask, so 0 here reaches the key pair
     * manager.
     */
    private int device_key_size;

    public GetDeviceSettingsResponse() {
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceKeyType() {
        return device_key_type;
    }

    public int getDeviceKeySize() {
        return device_key_size;
    }

    public boolean isSecureElementRequired() {
        return secure_element_required;
    }

    public boolean isBiometricRequired() {
        return biometric_required;
    }
}
