package net.syralia.rm.facade;

/**
 * Replication state of one target turned into text for display; a field that was never set stays
 * null.
 */
public class Replication {
    private String targetName = null;

    // replication target.
    private String replicationTarget = null;

    private String replStatus = null;

    private String replActivity = null;

    private String lastReplicationDate = null;

    // last server to replicate the target successfully.
    private String lastReplicationServer = null;

    // total number of replication process successfully completed on the target.
    private String noCompletedReplRequests = null;

    // number of replication process successfully completed since the
    // last replication attempt on the target.
    private String noLastCompletedReplRequests = null;

    // REASON/CAUSE for the error.
    private String replErrorReason = null;

    // ERROR code.
    private String replErrorHttpCode = null;

    // ERROR message.
    private String replErrorMessage = null;

    // ERROR details.
    private String replErrorDetails = null;

    // Time the error occured.
    private String replErrorTime = null;

    // the server that reported the replication error.
    private String replErrorServer = null;

    /**
     * Get the targetName of this replication target.
     */
    public String getTargetName() {
    	return targetName;
    }    

    /**
     * Set the targetName of this replication target.
     */    
    public void setTargetName(String targetName) {
    	// Trims the value, so a null target name throws NullPointerException; getReplication
    	// copies it without a null check.
    	this.targetName = targetName.trim();
    }    

    /**
     * Get the URL of this replication target.
     */
    public String getReplicationTarget() {
    	return replicationTarget;    	    	    
    }

    public void setReplicationTarget(String replicationTarget) {
        // Trims too, so a null URL throws here just like the target name does.
        this.replicationTarget = replicationTarget.trim();
    } 
    
    /**
      Returns the replication state of the database.
      One of {"None", "Initializing", "Active", "Error", "Stopped", "Synchronizing"}
    */
    public String getReplStatus() {
        return replStatus;
    }
    
    public void setReplStatus(String replStatus) {
        this.replStatus = replStatus;
    }
    
    
    /**
     * Replication activity of a database. One of {"Inactive", "Replicating", "Synchronizing"}.
     */
    public String getReplActivity() {
        return replActivity;
    }
    
    public void setReplActivity(String replActivity) {
        this.replActivity = replActivity;
    }
    
    /**
     * Time the last successful replication.
     */
    public String getLastReplicationDate() {
        return lastReplicationDate;
    }
    
    /**
     * Set only when a date exists, so null means no date was recorded.
     */
    public void setLastReplicationDate(String lastReplicationDate) {
        this.lastReplicationDate = lastReplicationDate;
    }
    
    /**
     * Server that  last replicated the target successfully.
     */
    public String getLastReplicationServer() {
        return lastReplicationServer;
    }
    
    public void setLastReplicationServer(String lastReplicationServer) {
        this.lastReplicationServer = lastReplicationServer;
    }
    
    /**
     * total number of replication process successfully completed on the target.
     */
    public String getNoCompletedReplRequests() {
        return noCompletedReplRequests;
    }
    
    public void setNoCompletedReplRequests(String noCompletedReplRequests) {
        this.noCompletedReplRequests = noCompletedReplRequests;
    }
    
    /**
     * number of replication process successfully completed since the last
     * replication attempt on the target.
     */
    public String getNoLastCompletedReplRequests() {
        return noLastCompletedReplRequests;
    }

    public void setNoLastCompletedReplRequests(String noLastCompletedReplRequests) {
        this.noLastCompletedReplRequests = noLastCompletedReplRequests;
    }

    // REASON/CAUSE for the error.
    public String getReplErrorReason() {
        return replErrorReason;
    }
    
    public void setReplErrorReason(String replErrorReason) {
        this.replErrorReason = replErrorReason;
    }

    // The http error code  associated with the error.
    public String getReplErrorHttpCode() {
        return replErrorHttpCode;
    }
    
    /**
     * Always set by getReplication from a number, so it holds text such as "0" even when there was
     * no error.
     */
    public void setReplErrorHttpCode(String replErrorHttpCode) {
        this.replErrorHttpCode = replErrorHttpCode;
    }

    // The http error message  associated with the error.
    public String getReplErrorMessage() {
        return replErrorMessage;
    }
    
    public void setReplErrorMessage(String replErrorMessage) {
        this.replErrorMessage = replErrorMessage;
    }

    // The DETAILS  of the error.
    public String getReplErrorDetails() {
        return replErrorDetails;
    }
    
    public void setReplErrorDetails(String replErrorDetails) {
        this.replErrorDetails = replErrorDetails;
    }

    // Time the error occured.
    public String getReplErrorTime() {
        return replErrorTime;
    }
    
    /**
     * Like the last replication date, this stays null when no error time was recorded.
     */
    public void setReplErrorTime(String replErrorTime) {
        this.replErrorTime = replErrorTime;
    }

    // The server that reported the error.
    public String getReplErrorServer() {
        return replErrorServer;
    }
    
    public void setReplErrorServer(String replErrorServer) {
        this.replErrorServer = replErrorServer;
    }
}
