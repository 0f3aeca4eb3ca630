/*
 * Holds the server's reply to an authorized signing request: top-level fields plus nested
 * authorization data, its list of documents and a validity period. Gson's @SerializedName maps
 * snake_case JSON keys onto camelCase fields. Fields without it are read from keys spelled exactly
 * like the field under Gson's default naming. Each nested type implements Serializable, so the
 * outer object can be serialized with its whole tree.
 */
package com.fenmevex.sdk.apis.ras.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

/**
 * The class representing RAS API response for an authorized signing request
 * <p>
 * The class holds the result of the authorized signing request
 * </p>
 */
public class GetAuthorizedSigningResponse extends Response implements Serializable {

    /**
     * Has no annotation and carries a setter, so code can store its own value here as well as read
     * one from the body.
     */
    private String request;

    /**
     * Read from the "authorization_data" key.
     */
    @SerializedName("authorization_data")
    private JSONAuthorizationData authorizationData;

    /**
     * Read from the top-level "transaction_id" key. This is separate from
     * JSONAuthorizationData.transactionId, which comes from the same key nested inside
     * "authorization_data".
     */
    private String transaction_id;

    /**
     * Has no setter, so it is only filled during deserialization and stays null if the key is
     * absent.
     */
    private String hash_algorithm;

    @SerializedName("sad_format")
    private String sadFormat;

    @SerializedName("display_text")
    private String displayText;

    public JSONAuthorizationData getAuthorizationData() {
        return authorizationData;
    }

    /**
     * Returns the top-level transaction id, not the one inside getAuthorizationData().
     */
    public String getTransactionID() {
        return transaction_id;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getHashAlgorithm() {
        return hash_algorithm;
    }

    public String getSadFormat() {
        return sadFormat;
    }

    public void setSadFormat(String sadFormat) {
        this.sadFormat = sadFormat;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Both dates stay as the raw strings from the JSON and are not parsed or compared here.
     */
    public static class ValidityPeriod implements Serializable {
        @SerializedName("valid_from")
        private String validFrom;
        @SerializedName("valid_to")
        private String validTo;

        public String getValidFrom() {
            return validFrom;
        }

        public String getValidTo() {
            return validTo;
        }
    }

    /**
     * One entry of the "documents" array. digestValue is kept exactly as received, with no
     * decoding or check of its format.
     */
    public static class Document implements Serializable {

        @SerializedName("document_id")
        private String documentId;
        @SerializedName("document_name")
        private String documentName;
        @SerializedName("digest_value")
        private String digestValue;

        public String getDocumentId() {
            return documentId;
        }

        public String getDocumentName() {
            return documentName;
        }

        public String getDigestValue() {
            return digestValue;
        }

    }

    /**
     * Unlike the outer class, every field here has a setter, so this object can be built or
     * changed in code as well as read from JSON.
     */
    public static class JSONAuthorizationData implements Serializable {

        @SerializedName("transaction_id")
        private String transactionId;
        @SerializedName("originator_id")
        private String originatorId;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("certificate_id")
        private String certificateId;
        @SerializedName("salt")
        private String salt;
        @SerializedName("device_id")
        private String deviceId;
        /**
         * Held as a String, so any numeric use must parse it first.
         */
        @SerializedName("number_signatures")
        private String numberSignatures;
        /**
         * Has no initializer, so it is null rather than empty when the key is missing.
         */
        @SerializedName("documents")
        private List<Document> documents;
        @SerializedName("validity_period")
        private ValidityPeriod validityPeriod;

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public void setOriginatorId(String originatorId) {
            this.originatorId = originatorId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setCertificateId(String certificateId) {
            this.certificateId = certificateId;
        }

        public void setSalt(String salt) {
            this.salt = salt;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setNumberSignatures(String numberSignatures) {
            this.numberSignatures = numberSignatures;
        }

        public void setDocuments(List<Document> documents) {
            this.documents = documents;
        }

        public void setValidityPeriod(ValidityPeriod validityPeriod) {
            this.validityPeriod = validityPeriod;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getOriginatorId() {
            return originatorId;
        }

        public String getUserId() {
            return userId;
        }

        public String getCertificateId() {
            return certificateId;
        }

        public String getSalt() {
            return salt;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getNumberSignatures() {
            return numberSignatures;
        }

        public List<Document> getDocuments() {
            return documents;
        }

        public ValidityPeriod getValidityPeriod() {
            return validityPeriod;
        }

    }

}
