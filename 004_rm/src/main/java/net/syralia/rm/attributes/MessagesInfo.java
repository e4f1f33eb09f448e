package net.syralia.rm.attributes;

/**
 * Object representation of device attributes.
 *
 */
public class MessagesInfo
{
    /**
     * These defaults are resolved once, when the class is initialised. If a lookup throws there,
     * class initialisation fails and MessagesInfo cannot be used at all.
     */
    private static final String DEF_CONNECT_MSG =
            ResourceHelper.getString("default.device.message.connected");
    private static final String DEF_UPDATING_CONFIG =
            ResourceHelper.getString("default.device.message.updatingconfig");
    private static final String DEF_NO_DIAL_PROF =
            ResourceHelper.getString("default.device.message.nodialingprofiles");
    private static final String DEF_RESTRICTED =
            ResourceHelper.getString("default.device.message.restricted");

    /**
     * Stays false until MessagesManager finds stored data and calls setExists(true).
     */
    private boolean exists = false;
    /**
     * Every message field starts at its resource default. A setter called with null replaces the
     * default with null.
     */
    private String connected = DEF_CONNECT_MSG;
    private String updatingConfig = DEF_UPDATING_CONFIG;
    private String noDialingProfiles = DEF_NO_DIAL_PROF;
    private String restricted = DEF_RESTRICTED;
    private String name;

    /**
     * Construct a messages info object.  The device name is the minimum
     * information required.
     *
     * @param name
     *        name of the device.
     *
     */
    public MessagesInfo(String name)
    {
        // Only the device name is set here, so all four messages keep their defaults.
        this.name = name;
    }

    /**
     * Returns the messages in the messages info.
     *
     * @return String containing all of the messages.
     *
     */
    public String toString()
    {
        // Existence is left out of this text.
        return(new StringBuffer().append("Messages: ")
                                 .append(name).append("\n")
                                 .append("  connected: ")
                                 .append(connected).append("\n")
                                 .append("  updatingConfig: ")
                                 .append(updatingConfig).append("\n")
                                 .append("  noDialingProfiles: ")
                                 .append(noDialingProfiles).append("\n")
                                 .append("  restricted: ")
                                 .append(restricted).append("\n")
                                 .toString());
    }

    /**
     * @return the name of the device the messages are for.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the existence of the messages info for this device.
     *
     * @param set
     *        <code>true</code> if the info exists.
     */
    public void setExists(boolean set)
    {
        exists = set;
    }

    /**
     * @return <code>true</code> if the info exists in the store.
     */
    public boolean exists()
    {
        return exists;
    }

    /**
     * Sets the error returned when trying to configure and access a device that
     * does not have a dialing profile defined.
     *
     * @param msg
     *        the message to use.
     *
     */
    public void setNoDialingProfilesError(String msg)
    {
        noDialingProfiles = msg;
    }

    /**
     * Sets the error message that is displayed when the device is in the
     * process of being updated.
     *
     * @param msg
     *        the device updating message.
     *
     */
    public void setUpdatingConfig(String msg)
    {
        updatingConfig = msg;
    }

    /**
     * Sets the error message displayed when a device has been
     * <em>restricted</em> for a SIM change.
     *
     * @param msg
     *        the restriction message.
     *
     */
    public void setRestrictedMessage(String msg)
    {
        restricted = msg;
    }

    /**
     * @return the message that is returned when a device connects.
     */
    public String getConnectedMessage()
    {
        return connected;
    }

    /**
     * Sets the message returned when a device connects.
     *
     * @param msg
     *        the connection message.
     *
     */
    public void setConnectedMessage(String msg)
    {
        connected = msg;
    }

    /**
     * @return the error returned to the device when trying to configure the
     *         device that does not have a dialing profile defined.
     *
     */
    public String getNoDialingProfilesError()
    {
        return noDialingProfiles;
    }

    /**
     * @return the message returned when the device is being configured from the
     *         Relationship Manager.
     */
    public String getUpdatingConfig()
    {
        return updatingConfig;
    }

    /**
     * @return the restriction message returned when a device has been restricted
     *         for a SIM change.
     *
     */
    public String getRestrictedMessage()
    {
        return restricted;
    }
}
