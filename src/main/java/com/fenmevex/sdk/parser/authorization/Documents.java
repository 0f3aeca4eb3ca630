/*
 * Wraps the list of Document entries of an authorization record. The list is stored and returned
 * as given.
 */
package com.fenmevex.sdk.parser.authorization;

import java.util.List;

public class Documents
{
    private List<Document> Document;

    public List<Document> getDocument ()
    {
        return Document;
    }

    public void setDocument (List<Document> Document)
    {
        this.Document = Document;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Document = "+Document+"]";
    }
}
