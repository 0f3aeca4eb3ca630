/*
 * Holds device and display text for an authorization record, plus a signature identifier and
 * description.
 */
package com.fenmevex.sdk.parser.authorization;

public class MetaData {
    private String DeviceID;

    private String DisplayText;
    private String SigID;
    private String SigDescription;

    public String getDeviceID ()
    {
        return DeviceID;
    }

    public void setDeviceID (String DeviceID)
    {
        this.DeviceID = DeviceID;
    }

    public String getDisplayText ()
    {
        return DisplayText;
    }

    public void setDisplayText (String DisplayText)
    {
        this.DisplayText = DisplayText;
    }

    public String getSigID() {
        return SigID;
    }

    public void setSigID(String sigID) {
        SigID = sigID;
    }

    public String getSigDescription() {
        return SigDescription;
    }

    public void setSigDescription(String sigDescription) {
        SigDescription = sigDescription;
    }

    @Override
    public String toString()
    {
        // Only DeviceID and DisplayText are printed, while SigID and SigDescription are left out.
        return "ClassPojo [DeviceID = "+DeviceID+", DisplayText = "+DisplayText+"]";
    }
}
