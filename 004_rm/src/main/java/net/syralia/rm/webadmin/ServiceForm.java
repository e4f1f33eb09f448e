/*
 * Struts form bean that carries one service's fields between the service maintenance pages and the
 * actions. SaveServiceAction reads the action, name, host, IP, replication target and the
 * restricted and registration flags. ViewReplicationAction writes the replication status and error
 * fields for display. The name, host, IP and replication target setters call trim, so they need
 * non-null input and store values without surrounding whitespace. Paging and sort fields hold list
 * state that reset leaves alone, so they survive between requests when the bean lives in session
 * scope.
 */
package net.syralia.rm.webadmin;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the Service Maintenance page.
 */

public final class ServiceForm extends ActionForm {
    // the action
    private String action = null;
    private String subAction = null;
    private String serviceName = null;
    /**
     * Reset replaces this with an empty ArrayList rather than null.
     */
    private List serviceList = null;

    /**
     * Reset clears this to false, so an unchecked box, which sends no parameter, reads as false.
     */
    private boolean restricted = false;
    private String hostName = null;
    private String ipAddress = null;
    private String replicationTarget = null;
    /**
     * ViewReplicationAction fills the replication fields as display text, with None or Never
     * standing for missing values in most of them.
     */
    private String replStatus = null;
    private String replActivity = null;
    private String lastReplicationDate = null;
    private String lastReplicationServer = null;
    private String noCompletedReplRequests = null;
    private String noLastCompletedReplRequests = null;
    private String replErrorReason = null;
    private String replErrorHttpCode = null;
    private String replErrorMessage = null;
    private String replErrorDetails = null;
    private String replErrorTime = null;
    private String replErrorServer = null;
    /**
     * Starts as the text none, and reset restores that value.
     */
    private String selectedOperation = "none";


    /**
     * Paging values for the list page; reset leaves them unchanged, so a session-scoped form keeps
     * its position.
     */
    private int first = 0;
    private int last = 0;
    private int total = 0;
    private boolean startOfList = false;
    private boolean endOfList = false;
    /**
     * Sorting starts on serviceName in ascending order, and reset changes neither field.
     */
    private String sortKey = "serviceName";
    private boolean sortAscending = true;
    /**
     * Starts true and reset sets it back to true, so a request that carries no value for it leaves
     * it true.
     */
    private boolean registrationRequired = true;
    private String pageDirection;
    /**
     * Both texts are set by the page and are left unchanged by reset.
     */
    private String sortNeeded;

    /**
     * Null when the request had no action parameter; SaveServiceAction then treats the request as
     * create.
     */
    public String getAction() {
        return action;
    }


    public void setAction(String action) {
        this.action = action;
    }



    public String getSubAction() {
        return subAction;
    }


    public void setSubAction(String subAction) {
        this.subAction = subAction;
    }


    public String getServiceName() {
        return serviceName;
    }


    /**
     * here we trim the given service name.
     */
    public void setServiceName(String serviceName) {
        // remove excessive whitespace
        this.serviceName = serviceName.trim();
    }


    public List getServiceList() {
        return serviceList;
    }


    public void setServiceList(List serviceList) {
        this.serviceList = serviceList;
    }


    /**
     * Read on update to choose between restricting and unrestricting the service before the record
     * is saved.
     */
    public boolean isRestricted() {
        return restricted;
    }


    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }


    /**
     * Trimmed on set, or null after reset; SaveServiceAction treats null or empty as not given and
     * needs either this or the IP address.
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * here we trim the given host name
     * @param hostName String
     */
    public void setHostName(String hostName) {
        // remove excessive whitespace
        this.hostName = hostName.trim();
    }


    /**
     * Trimmed on set; an empty value passes validation only when a host name is given.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * here we trim the given ip address
     * @param ipAddress String
     */
    public void setIpAddress(String ipAddress) {
        // remove excessive whitespace
        this.ipAddress = ipAddress.trim();
    }


    /**
     * Trimmed on set; ViewReplicationAction stores None here when the replication has no target or
     * an empty one.
     */
    public String getReplicationTarget() {
        return replicationTarget;
    }


    /**
     * here we trim the given replication target's name
     */
    public void setReplicationTarget(String replicationTarget) {
        // remove excessive whitespace
        this.replicationTarget = replicationTarget.trim();
    }


    public int getFirst() {
        return first;
    }


    public void setFirst(int first) {
        this.first = first;
    }


    public int getLast() {
        return last;
    }


     public void setLast(int last) {
        this.last = last;
    }


    public int getTotal() {
        return total;
    }


    public void setTotal(int total) {
        this.total = total;
    }


    public boolean isStartOfList() {
        return startOfList;
    }

    public void setStartOfList(boolean startOfList) {
        this.startOfList = startOfList;
    }


     public boolean isEndOfList() {
        return endOfList;
    }


    public void setEndOfList(boolean endOfList) {
        this.endOfList = endOfList;
    }


    public String getSortKey() {
        return sortKey;
    }


    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }


    public boolean isSortAscending() {
        return sortAscending;
    }


    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    public String getReplStatus() {
        return replStatus;
    }

    public void setReplStatus(String replStatus) {
        this.replStatus = replStatus;
    }

    public String getReplActivity() {
        return replActivity;
    }

    public void setReplActivity(String replActivity) {
        this.replActivity = replActivity;
    }


    /**
     * Holds Never when ViewReplicationAction finds no last replication date.
     */
    public String getLastReplicationDate() {
        return lastReplicationDate;
    }

    public void setLastReplicationDate(String lastReplicationDate) {
        this.lastReplicationDate = lastReplicationDate;
    }

    /**
     * Holds None when no last replication server is recorded or it is empty.
     */
    public String getLastReplicationServer() {
        return lastReplicationServer;
    }

    public void setLastReplicationServer(String lastReplicationServer) {
        this.lastReplicationServer = lastReplicationServer;
    }

    public String getNoCompletedReplRequests() {
        return noCompletedReplRequests;
    }

    public void setNoCompletedReplRequests(String noCompletedReplRequests) {
        this.noCompletedReplRequests = noCompletedReplRequests;
    }

    public String getNoLastCompletedReplRequests() {
        return noLastCompletedReplRequests;
    }

    public void setNoLastCompletedReplRequests(String noLastCompletedReplRequests) {
        this.noLastCompletedReplRequests = noLastCompletedReplRequests;
    }

    public String getReplErrorReason() {
        return replErrorReason;
    }

    public void setReplErrorReason(String replErrorReason) {
        this.replErrorReason = replErrorReason;
    }

    /**
     * Copied with no placeholder, so it can be null even after a successful lookup, as can the
     * error reason.
     */
    public String getReplErrorHttpCode() {
        return replErrorHttpCode;
    }

    public void setReplErrorHttpCode(String replErrorHttpCode) {
        this.replErrorHttpCode = replErrorHttpCode;
    }

    public String getReplErrorMessage() {
        return replErrorMessage;
    }

    public void setReplErrorMessage(String replErrorMessage) {
        this.replErrorMessage = replErrorMessage;
    }

    public String getReplErrorDetails() {
        return replErrorDetails;
    }

    public void setReplErrorDetails(String replErrorDetails) {
        this.replErrorDetails = replErrorDetails;
    }

    /**
     * Holds Never when no error time is recorded; unlike the other replication error fields, reset
     * leaves this one unchanged.
     */
    public String getReplErrorTime() {
        return replErrorTime;
    }

    public void setReplErrorTime(String replErrorTime) {
        this.replErrorTime = replErrorTime;
    }

    public String getReplErrorServer() {
        return replErrorServer;
    }

    public void setReplErrorServer(String replErrorServer) {
        this.replErrorServer = replErrorServer;
    }

    public String getSelectedOperation() {
        return selectedOperation;
    }

    public void setSelectedOperation(String selectedOperation) {
        this.selectedOperation = selectedOperation;
    }

    /**
     * Reset all properties to their default values.
     *
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        // Struts calls reset before it fills the bean from the request. Action, subAction, paging,
        // sort, replErrorTime, pageDirection and sortNeeded keep their values; the fields below
        // are cleared.
        hostName = null;
        ipAddress = null;
        hostName = null;

        serviceName = null;
        restricted = false;
        // An empty list lets pages that iterate it avoid meeting null.
        serviceList = new ArrayList();
        replicationTarget = null;
        replStatus = null;
        selectedOperation = "none";
        lastReplicationDate = null;
        lastReplicationServer = null;
        noCompletedReplRequests = null;
        noLastCompletedReplRequests = null;
        replActivity = null;
        replErrorDetails = null;
        replErrorHttpCode = null;
        replErrorMessage = null;
        replErrorReason=null;
        replErrorServer = null;
        registrationRequired = true;
    }

    public void setRegistrationRequired(boolean registrationRequired) {
        this.registrationRequired = registrationRequired;
    }

    /**
     * Copied onto the Service on both create and update in SaveServiceAction.
     */
    public boolean isRegistrationRequired() {
        return registrationRequired;
    }

    public void setPageDirection(String pageDirection) {
        this.pageDirection = pageDirection;
    }

    public String getPageDirection() {
        return pageDirection;
    }

    /**
     * Flag set by the page to request that the list be sorted.
     * @param sortNeeded String
     */
    public void setSortNeeded(String sortNeeded) {
        this.sortNeeded = sortNeeded;
    }

    public String getSortNeeded() {
        return sortNeeded;
    }
}
