package net.syralia.rm.attributes;

/**
 * Object representation of device attributes.
 * All of the information is contained in the offering name, device name, and
 * welcome displayed.  The offering name and welcome displayed can be null.
 *
 */
public class DeviceInfo
{
    private String deviceID;
    private String offering;
    private String welcome;
    /**
     * Stays false until DeviceInfoManager finds stored data and calls setExists(true).
     */
    private boolean exists = false;

    /**
     * The constructor.  The device name is the only initialization required.
     *
     * @param theID
     *        the device ID that will be stored in the device info attribute.
     *
     */
    public DeviceInfo(String theID)
    {
        deviceID = theID;
        // The one-argument constructor gives an empty offering, whereas the three-argument one
        // passes null through unchanged.
        offering = "";
        // Welcome state is held as the strings "yes" and "no".
        welcome = "no";
    }

    /**
     * Construct a device info object.
     *
     * @param theID
     *        the name of the device.
     * @param isWelcome
     *        indicates whether the welcome screen has been displayed (yes/no).
     * @param offName
     *        the offering name the device is in (if any).
     *
     */
    public DeviceInfo(String theID, String isWelcome, String offName)
    {
        deviceID = theID;
        offering = offName;
        welcome = isWelcome;
    }

    /**
     * @return <code>true</code> if the device info exists in the store.
     *
     */
    public boolean exists()
    {
        return exists;
    }

    /**
     * Sets the existence of the device info.
     *
     * @param set
     *        <code>true</code> if the device info exists in the store.
     *
     */
    public void setExists(boolean set)
    {
        exists = set;
    }

    /**
     * @return <code>true</code> if the welcome message has been displayed to
     *         the device.
     *
     */
    public boolean welcomeDisplayed()
    {
        // Only the exact lowercase "yes" counts. Null, "YES" or any other value reads as not
        // displayed.
        return "yes".equals(welcome);
    }

    /**
     * @return
     *     indicates whether the welcome screen has been displayed (yes/no) by
     *     returning "yes" or "no".
     *
     */
    public String getWelcomeDisplayed()
    {
        return welcome;
    }

    /**
     * Sets the whether the welcome message has been displayed.
     *
     * @param set
     *     <code>true</code> if it has been displayed, <code>false</code> if it
     *     has not.
     */
    public void setWelcomeDisplayed(boolean set)
    {
        // The boolean is normalised to "yes" or "no", so values set through here always satisfy
        // welcomeDisplayed.
        if (set)
          welcome = "yes";
        else
          welcome = "no";
    }

    /**
     * Get the device id.
     *
     * @return the device id.
     *
     */
    public String getDeviceID()
    {
        return deviceID;
    }

    /**
     * Sets the offering the device is in.
     * @param theOffName
     *        String name of the offering.
     *
     */
    public void setOffering(String theOffName)
    {
        offering = theOffName;
    }

    /**
     * Get the name of the offering the device is in.
     *
     * @return String name of the offering.
     *
     */
    public String getOfferingName()
    {
        return offering;
    }

    /**
     * Welcome state and existence are left out of this text.
     */
    public String toString()
    {
        return(new StringBuffer().append("Device ID: ")
                                 .append(deviceID).append("\n")
                                 .append("  offering: ")
                                 .append(offering).append("\n")
                                 .toString());
    }
}
