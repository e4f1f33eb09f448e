package net.syralia.rm.attributes;

/**
 * The ServiceInfo class describes the handling of TargetService entities.
 */
public class ServiceInfo {

    /** Restriction indicator */
    public static final String RESTRICTED = "yes";

    /** Non-restriction indicator */
    public static final String NOT_RESTRICTED = "no";

    /** Registration required indicator */
    public static final String REG_REQUIRED = "yes";

    /** Registration NOT required indicator */
    public static final String REG_NOT_REQUIRED = "no";

    /** Service name */
    private String name;

    /** Name of associated dispatcher */
    private String hostName;

    /** IPAddress of associated dispatcher */
    private String ipAddress;

    /** Name of replication target */
    private String replTarget;

    /** Restriction indicator */
    private String restricted = NOT_RESTRICTED;

    /** Registration required indicator */
    private String regRequired = REG_NOT_REQUIRED;

    /** Replication status */
    private int replStatus;

    /** Exists indicator */
    private boolean exists;

    /**
     * Creates a ServiceInfo object with the given name.
     * @param name Service name.
     */
    public ServiceInfo(String name) {
        // A new ServiceInfo reads as not found, with replication status 0, unrestricted and with
        // no registration required, until the setters say otherwise.
        exists = false;
        replStatus = 0;
        this.name = name;
    }

    /**
     * Sets the exists flag on this ServiceInfo to the given value.
     * @param exists Exists flag.
     */
    public void setExists(boolean exists) {
        this.exists = exists;
    }

    /**
     * Returns the exists flag on this ServiceInfo.
     * @return Exists flag.
     */
    public boolean exists() {
        return exists;
    }

    /**
     * Returns true if registration is required for this service.
     *
     * @return True if registration is required.
     */
    public boolean isRegistrationRequired() {
        // Only text exactly equal to REG_REQUIRED counts as required. Any other text reads as not
        // required, including the same word in a different case.
        return REG_REQUIRED.equals(regRequired);
    }

    /**
     * Returns the raw indicator text, which may be any value passed to
     * setRegistrationRequiredText, not only REG_REQUIRED or REG_NOT_REQUIRED.
     */
    public String getRegistrationRequired() {
        return regRequired;
    }

    public void setRegistrationRequired(boolean regRequired) {
        if (regRequired) {
            this.regRequired = REG_REQUIRED;
        } else {
            this.regRequired = REG_NOT_REQUIRED;
        }
    }

    public void setRegistrationRequiredText(String regRequired) {
        // A null text leaves the current indicator unchanged, so on a new object it keeps
        // REG_NOT_REQUIRED.
        if (regRequired != null) {
            this.regRequired = regRequired;
        }
    }

    /**
     * Returns the service name.
     *
     * @return Service name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the host name.
     *
     * @return Returns host name of associate dispatcher.
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Sets the host name.
     *
     * @param hostName The host name to set.
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Restricts the service.
     */
    public void restrict() {
        restricted = RESTRICTED;
    }

    /**
     * Unrestrict the service.
     */
    public void unrestrict() {
        restricted = NOT_RESTRICTED;
    }

    /**
     * Sets the restriction indicator.
     *
     * @param restricted True if restricted.
     */
    public void setRestricted(boolean restricted) {
        if (restricted) {
            restrict();
        } else {
            unrestrict();
        }
    }

    /**
     * Returns the IPAddress associated with this service.
     *
     * @return IPAddress.
     */
    public String getIPAddress() {
        return ipAddress;
    }

    /**
     * Sets the IPAddress associated with this service.
     *
     * @param ipAddress IPAddress to set.
     */
    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Returns true if this service is restricted.
     *
     * @return True if service is restricted.
     */
    public boolean isRestricted() {
        // Compares case-sensitively with RESTRICTED, so only that exact text counts as restricted.
        return restricted.equals(RESTRICTED);
    }

    /**
     * Sets the replication target.
     * @param replTarget Replication target.
     */
    public void setReplTarget(String replTarget) {
        this.replTarget = replTarget;
    }

    /**
     * Returns the replication target.
     *
     * @return Replication target.
     */
    public String getReplTarget() {
        return replTarget;
    }

    /**
     * Stores the text as given, in the same field that restrict and unrestrict set. isRestricted
     * is then true only if the text equals RESTRICTED.
     */
    public void setRestMessage(String message) {
        restricted = message;
    }

    /**
     * Returns the restriction indicator text.
     *
     * @return Restriction indicator text.
     */
    public String getRestMessage() {
        return restricted;
    }

    /**
     * Sets the replication status.
     * @param replStatus Replication status.
     */
    public void setReplStatus(int replStatus) {
        this.replStatus = replStatus;
    }

    /**
     * Return the replication status.
     * @return Replication status.
     */
    public int getReplStatus() {
        return replStatus;
    }

    /**
     * Returns the string representation of this entity.
     *
     * @return String representation of this entity.
     */
    public String toString() {
        // The registration indicator and the exists flag are not part of this text.
        return new StringBuffer().append("Service name: ").append(name).append("\n").
                append("  host name:  ").append(hostName).append("\n").
                append("  ip address:  ").append(ipAddress).append("\n").
                append("  restricted:   ").append(restricted).append("\n").
                append("  repl target: ").append(replTarget).append("\n").
                append("  repl status: ").append(replStatus).append("\n").toString();
    }
}
