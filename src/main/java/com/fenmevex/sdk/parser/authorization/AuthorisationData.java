/*
 * Holds one parsed authorization record: certificate and user identifiers, a salt and an
 * originator, plus nested objects for validity dates, metadata, documents and a signature. Values
 * are set through setters and read through getters with no checks, so any field may be null.
 */
package com.fenmevex.sdk.parser.authorization;

public class AuthorisationData {
    private String CertificateID;

    private ValidityPeriod ValidityPeriod;

    private MetaData MetaData;

    private String UserID;

    private Documents Documents;

    private String Salt;

    private String OriginatorID;

    /**
     * This is the package's own Signature type, not java.security.Signature.
     */
    private Signature Signature;

    public String getCertificateID ()
    {
        return CertificateID;
    }

    public void setCertificateID (String CertificateID)
    {
        this.CertificateID = CertificateID;
    }

    public ValidityPeriod getValidityPeriod ()
    {
        return ValidityPeriod;
    }

    public void setValidityPeriod (ValidityPeriod ValidityPeriod)
    {
        this.ValidityPeriod = ValidityPeriod;
    }

    public MetaData getMetaData ()
    {
        return MetaData;
    }

    public void setMetaData (MetaData MetaData)
    {
        this.MetaData = MetaData;
    }

    public String getUserID ()
    {
        return UserID;
    }

    public void setUserID (String UserID)
    {
        this.UserID = UserID;
    }

    public Documents getDocuments ()
    {
        return Documents;
    }

    public void setDocuments (Documents Documents)
    {
        this.Documents = Documents;
    }

    public String getSalt ()
    {
        return Salt;
    }

    public void setSalt (String Salt)
    {
        this.Salt = Salt;
    }

    public String getOriginatorID ()
    {
        return OriginatorID;
    }

    public void setOriginatorID (String OriginatorID)
    {
        this.OriginatorID = OriginatorID;
    }

    public Signature getSignature ()
    {
        return Signature;
    }

    public void setSignature (Signature Signature)
    {
        this.Signature = Signature;
    }

    @Override
    public String toString()
    {
        // Nested objects print through their own toString, and null fields print as "null".
        return "ClassPojo [CertificateID = "+CertificateID+", ValidityPeriod = "+ValidityPeriod+", MetaData = "+MetaData+", UserID = "+UserID+", Documents = "+Documents+", Salt = "+Salt+", OriginatorID = "+OriginatorID+", Signature = "+Signature+"]";
    }
}
