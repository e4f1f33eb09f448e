package net.syralia.rm.attributes;

/**
 * Object representation of a offering attributes. All offerings must have a
 * name.  Currently, all of the messages in the offering attributes are
 * simple values, so they are created by default.
 *
 */
public class OfferingInfo
{
    private static final String DEF_FIRST_TIME =
            ResourceHelper.getString("default.offering.message.welcome");
    private static final String DEF_UNREG_ERROR =
            ResourceHelper.getString("default.offering.message.unregistered");

    /**
     * The restriction state is held as the strings "yes" and "no", which are also what gets
     * stored.
     */
    private static final String NOT_RESTRICTED = "no";
    private static final String RESTRICTED = "yes";

    private boolean exists = false;
    private String name = null;
    private String firstTime = DEF_FIRST_TIME;
    private String unregDevice = DEF_UNREG_ERROR;
    private String restricted = NOT_RESTRICTED;
    /**
     * Null until restrict(String) or setReplacementOffering sets it.
     */
    private String replacement = null;

    /**
     * Construct a offering info object.  The name is the minimum required.
     *
     * @param name
     *        the name of the offering.
     *
     */
    public OfferingInfo(String name)
    {
        this.name = name;
    }

    /**
     * @return name of the offering.
     *
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the existence of the offering info for this offering.
     *
     * @param set
     *        <code>true</code> if the info exists.
     */
    public void setExists(boolean set)
    {
        exists = set;
    }

    /**
     * @return <code>true</code> if the info of this offering exists in the store.
     */
    public boolean exists()
    {
        return exists;
    }

    /**
     * Sets the error message to display if the device is not registered.
     *
     * @param msg
     *        the unregistered device message.
     *
     */
    public void setUnregDeviceMessage(String msg)
    {
        unregDevice = msg;
    }

    /**
     * Set the offering's status to <em>restricted</em>.
     *
     * @param name
     *        the alternate offering name.  If set to
     *        <code>null</code> or an empty string, then no other device
     *        information will be displayed to the device.
     *
     */
    public void restrict(String name)
    {
        restricted = RESTRICTED;
        // A null or empty replacement is accepted. Both mean no other offering is shown.
        replacement = name;
    }

    /**
     * Set the offering's status to <em>restricted</em>.
     *
     */
    public void restrict()
    {
        // Unlike restrict(String), this keeps any replacement offering already set.
        restricted = RESTRICTED;
    }

    /**
     * Set the offering's status to <em>not-restricted</em>.
     *
     */
    public void unrestrict()
    {
        restricted = NOT_RESTRICTED;
        // Lifting the restriction also clears the replacement.
        replacement = null;
    }

    /**
     * @return the error message returned to the device when the device is
     *         unregistered.
     *
     */
    public String getUnregDeviceMessage()
    {
        return unregDevice;
    }

    /**
     * @return <code>true</code> if this offering is restricted.
     */
    public boolean isRestricted()
    {
        // Only the exact "yes" counts as restricted. If setRestrictedMessage stored null, this
        // throws NullPointerException.
        return restricted.equals(RESTRICTED);
    }
    /**
     * @param name
     *        name of the offering to replace this one.
     *
     */
    public void setReplacementOffering(String name)
    {
        // Does not touch the restriction flag, so an unrestricted offering can still carry a
        // replacement.
        replacement = name;
    }

    /**
     * @return name of the offering to replace this one.
     *
     */
    public String getReplacementOffering()
    {
        return replacement;
    }

    /**
     * Sets the first time message, shown when a device connects with the
     * offering information for the first time.
     *
     * @param msg
     *        the first message displayed.
     *
     */
    public void setFirstTimeMessage(String msg)
    {
        firstTime = msg;
    }

    /**
     * @return the message printed out to the device upon the initial connection.
     *
     */
    public String getFirstTimeMessage()
    {
        return firstTime;
    }

    /**
     * Sets the restriction indicator ("yes"/"no") for the offering.
     *
     * @param msg
     *        value to set.
     *
     */
    public void setRestrictedMessage(String msg)
    {
        // The value is not checked: "Yes" or "true" read as not restricted in isRestricted.
        restricted = msg;
    }

    /**
     * @return the restriction indicator of the offering.
     */
    public String getRestrictedMessage()
    {
        return restricted;
    }

    /**
     * Returns the offering information in the offering info.
     *
     * @return a String containing all of the offering information.
     *
     */
    public String toString()
    {
        // Existence is left out of this text.
        return(new StringBuffer().append("Offering name: ")
                                 .append(name).append("\n")
                                 .append("  first time:  ")
                                 .append(firstTime).append("\n")
                                 .append("  unregistered:  ")
                                 .append(unregDevice).append("\n")
                                 .append("  restricted:   ")
                                 .append(restricted).append("\n")
                                 .append("  replacement: ")
                                 .append(replacement).append("\n")
                                 .toString());
    }
}
