package com.fenmevex.sdk.apis.ras.global.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;

/**
 * Class representing the GET about endpoint response
 * <p>
 * This class is responsible for representing the fields from about request to server
 * </p>
 */
public class AboutResponse extends Response implements Serializable {

    /**
     * Field names match the JSON keys exactly, because Gson maps them by name with no
     * SerializedName annotations.
     */
    private String build;
    private String copyright;
    /**
     * Getters expose this as getInstallationName, but the JSON key stays snake_case.
     */
    private String installation_name;
    private String version;

    public AboutResponse() {
    }

    public String getInstallationName() {
        return installation_name;
    }

    public String getVersion() {
        return version;
    }

    public String getBuild() {
        return build;
    }

    public String getCopyright() {
        return copyright;
    }

}
