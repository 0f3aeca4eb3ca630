/*
 * Holds a signature value and the name of its digest method as plain strings, with no parsing or
 * checks.
 */
package com.fenmevex.sdk.parser.authorization;

public class Signature {
    private String SignatureValue;

    private String DigestMethod;


    public String getSignatureValue ()
    {
        return SignatureValue;
    }

    public void setSignatureValue (String SignatureValue)
    {
        this.SignatureValue = SignatureValue;
    }

    public String getDigestMethod ()
    {
        return DigestMethod;
    }

    public void setDigestMethod (String DigestMethod)
    {
        this.DigestMethod = DigestMethod;
    }

    @Override
    public String toString()
    {
        // Both fields are printed as given, including the full signature value.
        return "ClassPojo [SignatureValue = "+SignatureValue+", DigestMethod = "+DigestMethod+"]";
    }
}
