/*
 * Holds one service's name, host name, IP address, replication target, restricted and registration
 * flags, and replication status text. The four string setters, which both constructors go through,
 * replace null with "", so those getters never return null. Instances order by host name alone,
 * compared case-sensitively. The REPL_STAT constants are the values RelationshipManagerService
 * writes into replStatus, and a new service starts at REPL_STAT_NONE.
 */
package net.syralia.rm.facade;

public class Service implements Comparable {
    public static final String REPL_STAT_NONE = "None";
    public static final String REPL_STAT_INITIALIZING = "Initializing";
    public static final String REPL_STAT_ACTIVE = "Active";
    public static final String REPL_STAT_ERROR = "Error";
    public static final String REPL_STAT_STOPPED = "Stopped";
    public static final String REPL_STAT_RESYNC = "Synchronizing";

    private String name;
    private String hostName;
    private String ipAddress;
    private String replTarget;
    private boolean restricted;
    private boolean regRequired = false;
    private String replStatus = REPL_STAT_NONE;

    public Service(String name) {
        // The other three fields are filled with empty strings.
        this(name, "", "", "");
    }

    public Service(String name, String ipAddress, String hostName, String replTarget) {
        super();
        this.setName(name);
        this.setIpAddress(ipAddress);
        this.setHostName(hostName);
        this.setReplTarget(replTarget);
    }

    public String toString() {
        // The restricted flag is printed under the label "status".
        return (name + " [" + hostName + ", " + ipAddress + ", " + replTarget + ", status = " + restricted + "]");
    }

    public int compareTo(Object other) throws ClassCastException {
    	// Two services on the same host compare as equal, and a non-Service argument fails the
    	// cast with ClassCastException.
    	return hostName.compareTo(((Service)other).hostName);
    }

    public String getName() {
		return name;
	}
	
	public void setName(String name) {
		// Clearing the field first means a null argument leaves "" rather than the previous name.
		this.name = "";
		if (name != null) {
		    this.name = name;
		}
	}

	public boolean isRegistrationRequired() {
		return this.regRequired;
	}

	public void setRegistrationRequired(boolean regRequired) {
		this.regRequired = regRequired;
	}
	
	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String hostName) {
		this.hostName = "";
        if (hostName != null) {
                this.hostName = hostName;
        }
	}

	public String getIpAddress() {
		return ipAddress;
	}
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress = "";
                if (ipAddress != null) {
                        this.ipAddress = ipAddress;
                }
	}

	public String getReplTarget() {
		return replTarget;
	}

    public void setReplTarget(String replTarget) {
		this.replTarget = "";
		if (replTarget != null) {
		    this.replTarget = replTarget;
		}
	}

	public String getReplStatus() {
		return replStatus;
	}

	/**
	 * Unlike the string setters above, this one stores null unchanged.
	 */
	public void setReplStatus(String replStatus) {
		this.replStatus = replStatus;
	}
}
