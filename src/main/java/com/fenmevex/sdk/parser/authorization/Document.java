/*
 * Holds one document entry of the XML authorisation data: its ID, name and digest value. Each is a
 * plain string with a getter and setter and no checks. parseAuthorisationData fills all three from
 * the DocumentID, DocumentName and DigestValue elements, and any of them may be null.
 */
package com.fenmevex.sdk.parser.authorization;

public class Document {
    private String DocumentID;

    private String DocumentName;

    private String DigestValue;

    public String getDocumentID ()
    {
        return DocumentID;
    }

    public void setDocumentID (String DocumentID)
    {
        this.DocumentID = DocumentID;
    }

    public String getDocumentName ()
    {
        return DocumentName;
    }

    public void setDocumentName (String DocumentName)
    {
        this.DocumentName = DocumentName;
    }

    public String getDigestValue ()
    {
        return DigestValue;
    }

    public void setDigestValue (String DigestValue)
    {
        this.DigestValue = DigestValue;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [DocumentID = "+DocumentID+", DocumentName = "+DocumentName+", DigestValue = "+DigestValue+"]";
    }
}
