package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * The certificate the server issued for the device key: Base64 DER X.509.
 */
public class CreateCertificateResponse extends Response {

    /**
     * Both fields are set only by deserialisation, because the class has no setters.
     */
    private String alias;
    private String certificate;

    public String getAlias() {
        return alias;
    }

    public String getCertificate() {
        return certificate;
    }
}
