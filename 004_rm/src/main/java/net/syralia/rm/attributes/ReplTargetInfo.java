package net.syralia.rm.attributes;

import java.util.Date;

/**
 * Plain holder of replication state; every field starts at false, null or zero until set.
 */
public class ReplTargetInfo {
    /**
     * Starts false; only setValid changes it, no other setter does.
     */
    private boolean valid = false;
    private String targetName = null;
    /**
     * Stored trimmed by its setter; the other String fields are kept exactly as given.
     */
    private String replicationTarget = null;
    private int    replStatus = 0;
    private int    replActivity = 0;
    private Date   lastReplicationDate = null;
    private String lastReplicationServer = null;
    /**
     * Both request counts and the status, activity and HTTP code stay 0 until set, so 0 cannot
     * tell "unset" from a real zero.
     */
    private int    noCompletedReplRequests = 0;
    private int    noLastCompletedReplRequests = 0;
    private String replErrorReason = null;
    private int    replErrorHttpCode = 0;
    private String replErrorMessage = null;
    private String replErrorDetails = null;
    /**
     * Date fields are stored and returned as the same object, not copied, so changing one changes
     * this holder.
     */
    private Date   replErrorTime = null;
    private String replErrorServer = null;
    
    public void setValid(boolean val) {
	valid = val;
    }
    public boolean isValid(){
	return valid;
    }
    /**
     * @return Returns the noCompletedReplRequests.
     */
    public int getNoCompletedReplRequests() {
        return noCompletedReplRequests;
    }
    /**
     * @param noCompletedReplRequests The noCompletedReplRequests to set.
     */
    public void setNoCompletedReplRequests(int noCompletedReplRequests) {
        this.noCompletedReplRequests = noCompletedReplRequests;
    }
    /**
     * @return Returns the noLastCompletedReplRequests.
     */
    public int getNoLastCompletedReplRequests() {
        return noLastCompletedReplRequests;
    }
    /**
     * @param noLastCompletedReplRequests The noLastCompletedReplRequests to set.
     */
    public void setNoLastCompletedReplRequests(
            int noLastCompletedReplRequests) {
        this.noLastCompletedReplRequests = noLastCompletedReplRequests;
    }
    /**
     * @return Returns the replActivity.
     */
    public int getReplActivity() {
        return replActivity;
    }
    /**
     * @param replActivity The replActivity to set.
     */
    public void setReplActivity(int replActivity) {
        this.replActivity = replActivity;
    }
    /**
     * @return Returns the replErrorDetails.
     */
    public String getReplErrorDetails() {
        return replErrorDetails;
    }
    /**
     * @param replErrorDetails The replErrorDetails to set.
     */
    public void setReplErrorDetails(String replErrorDetails) {
        this.replErrorDetails = replErrorDetails;
    }
    /**
     * @return Returns the replErrorHttpCode.
     */
    public int getReplErrorHttpCode() {
        return replErrorHttpCode;
    }
    /**
     * @param replErrorHttpCode The replErrorHttpCode to set.
     */
    public void setReplErrorHttpCode(int replErrorHttpCode) {
        this.replErrorHttpCode = replErrorHttpCode;
    }
    /**
     * @return Returns the replErrorMessage.
     */
    public String getReplErrorMessage() {
        return replErrorMessage;
    }
    /**
     * @param replErrorMessage The replErrorMessage to set.
     */
    public void setReplErrorMessage(String replErrorMessage) {
        this.replErrorMessage = replErrorMessage;
    }
    /**
     * @return Returns the replErrorReason.
     */
    public String getReplErrorReason() {
        return replErrorReason;
    }
    /**
     * @param replErrorReason The replErrorReason to set.
     */
    public void setReplErrorReason(String replErrorReason) {
        this.replErrorReason = replErrorReason;
    }
    /**
     * @return Returns the replErrorTime.
     */
    public Date getReplErrorTime() {
        return replErrorTime;
    }
    /**
     * @param replErrorTime The replErrorTime to set.
     */
    public void setReplErrorTime(Date replErrorTime) {
        this.replErrorTime = replErrorTime;
    }
    /**
     * @return Returns the replErrorServer.
     */
    public String getReplErrorServer() {
        return replErrorServer;
    }
    /**
     * @param replErrorServer The replErrorServer to set.
     */
    public void setReplErrorServer(String replErrorServer) {
        this.replErrorServer = replErrorServer;
    }  
    /**
     * @return Returns the lastReplicationDate.
     */
    public Date getLastReplicationDate() {
        return lastReplicationDate;
    }
    /**
     * @param lastReplicationDate The lastReplicationDate to set.
     */
    public void setLastReplicationDate(Date lastReplicationDate) {
        this.lastReplicationDate = lastReplicationDate;
    }
    /**
     * @return Returns the lastReplicationServer.
     */
    public String getLastReplicationServer() {
        return lastReplicationServer;
    }
    /**
     * @param lastReplicationServer The lastReplicationServer to set.
     */
    public void setLastReplicationServer(String lastReplicationServer) {
        this.lastReplicationServer = lastReplicationServer;
    }
    /**
     * @return Returns the replicationTarget.
     */
    public String getReplicationTarget() {
        return replicationTarget;
    }
    /**
     * @param replicationTarget The replicationTarget to set.
     */
    public void setReplicationTarget(String replicationTarget) {
        // Trims the value, so a null argument throws NullPointerException and surrounding spaces
        // are never stored.
        this.replicationTarget = replicationTarget.trim();
    }

    /**
     * @return Returns the targetName.
     */
    public String getTargetName() {
        return targetName;
    }
    /**
     * @param targetName The targetName to set.
     */
    public void setTargetName(String targetName) {
        // Trimmed like the replication target; a null argument throws NullPointerException.
        this.targetName = targetName.trim();
    }
    /**
     * @return Returns the replStatus.
     */
    public int getReplStatus() {
        return replStatus;
    }
    /**
     * @param replStatus The replStatus to set.
     */
    public void setReplStatus(int replStatus) {
        this.replStatus = replStatus;
    }
}
