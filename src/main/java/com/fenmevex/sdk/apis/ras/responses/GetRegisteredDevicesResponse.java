/*
 * Carries the server's list of devices registered for the user, each with an id, a name and flags
 * for secure element and biometric support. CreateCertificateRequest holds one RegisteredDevices
 * entry to name the device a certificate is generated for.
 */
package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class representing the registered devices response
 * <p>
 * This class is responsible for representing the list of registered devices returned by the server
 * </p>
 */
public class GetRegisteredDevicesResponse extends Response  implements Serializable{

    /**
     * Starts as an empty list, so getRegisteredDevices never returns null unless
     * setRegisteredDevices is passed null. The getter hands back this same list, so a caller's
     * changes affect this response.
     */
    private ArrayList<RegisteredDevices> registeredDevices = new ArrayList<>();

    public ArrayList<RegisteredDevices> getRegisteredDevices() {
        return registeredDevices;
    }

    public void setRegisteredDevices(ArrayList<RegisteredDevices> registeredDevices) {
        this.registeredDevices = registeredDevices;
    }

    public static class RegisteredDevices implements Serializable {

        /**
         * These snake_case names are the JSON keys. The getters and setters expose them under
         * camelCase names.
         */
        private String device_id;
        private String device_name;
        private boolean secure_element;
        private boolean biometric;

        public String getDeviceId() {
            return device_id;
        }

        public void setDeviceId(String device_id) {
            this.device_id = device_id;
        }

        public String getDeviceName() {
            return device_name;
        }

        public void setDeviceName(String device_name) {
            this.device_name = device_name;
        }

        public boolean isSecureElement() {
            return secure_element;
        }

        public void setSecureElement(boolean secure_element) {
            this.secure_element = secure_element;
        }

        public boolean isBiometric() {
            return biometric;
        }

        public void setBiometric(boolean biometric) {
            this.biometric = biometric;
        }
    }
}
