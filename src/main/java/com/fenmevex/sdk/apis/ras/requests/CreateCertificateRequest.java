package com.fenmevex.sdk.apis.ras.requests;

import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

/**
 * Class representing the Creates Certificate Request
 * <p>
 * This class holds the CSR and the device used for generating the certificate from the server
 * </p>
 */
public class CreateCertificateRequest {

    /**
     * Holds the certificate signing request as a string, with no format checks in this class.
     */
    private String csr;
    /**
     * The registered device the certificate is created for, taken from the registered devices
     * list.
     */
    private GetRegisteredDevicesResponse.RegisteredDevices device;

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public void setDevice(GetRegisteredDevicesResponse.RegisteredDevices device) {
        this.device = device;
    }

    public String getCsr() {
        return csr;
    }

    public GetRegisteredDevicesResponse.RegisteredDevices getDevice() {
        return device;
    }
}
