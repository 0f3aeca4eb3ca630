/*
 * Holds the start and end of a validity period as raw strings. Nothing here parses them or checks
 * that ValidFrom comes before ValidTo.
 */
package com.fenmevex.sdk.parser.authorization;

public class ValidityPeriod
{
    private String ValidFrom;

    private String ValidTo;

    public String getValidFrom ()
    {
        return ValidFrom;
    }

    public void setValidFrom (String ValidFrom)
    {
        this.ValidFrom = ValidFrom;
    }

    public String getValidTo ()
    {
        return ValidTo;
    }

    public void setValidTo (String ValidTo)
    {
        this.ValidTo = ValidTo;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ValidFrom = "+ValidFrom+", ValidTo = "+ValidTo+"]";
    }
}
