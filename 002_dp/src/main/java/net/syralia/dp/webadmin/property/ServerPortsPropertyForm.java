package net.syralia.dp.webadmin.property;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Property form bean for the Ports Property Page.
 */

public final class ServerPortsPropertyForm extends AbstractPropertyForm {

    // The set of available IP addresses that this server can bind to
    private ArrayList availableIPAddr = null;    
    
    // The MDH Bind To Port
    private int mdhPort;
    
    /**
     * The save action compares this value with the stored address by calling equals on it, so it
     * must be non-null when the form is submitted.
     */
    private String mdhBindIPAddress;
    
    // The MT Bind To Port
    private int mtPort;
    
    private String mtBindIPAddress;

    // Boolean to indicate if the management console is running via SSL (HTTPS) or not
    private boolean managementConsoleUseSsl;

    // Specify the management console bind to port
    private int managementConsolePort;
    
    private String managementConsoleBindIPAddress;

    // Boolean to indicate if the remote app is running via SSL or not
    private boolean remoteAppUseSsl;

    // Specify the remote app bind to port
    private int remoteAppPort;

    private String remoteAppBindIPAddress;

    /**
     * Only the superclass reset runs. Fields that Struts leaves unset keep their earlier values,
     * such as boolean checkboxes that were unchecked on submit.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }


    /**
     * @return Returns the managementConsoleBindIPAddress.
     */
    public String getManagementConsoleBindIPAddress() {
        return managementConsoleBindIPAddress;
    }


    /**
     * @param managementConsoleBindIPAddress The managementConsoleBindIPAddress to set.
     */
    public void setManagementConsoleBindIPAddress(String managementConsoleBindIPAddress) {
        this.managementConsoleBindIPAddress = managementConsoleBindIPAddress;
    }


    /**
     * @return Returns the mdhBindIPAddress.
     */
    public String getMdhBindIPAddress() {
        return mdhBindIPAddress;
    }


    /**
     * @param mdhBindIPAddress The mdhBindIPAddress to set.
     */
    public void setMdhBindIPAddress(String mdhBindIPAddress) {
        this.mdhBindIPAddress = mdhBindIPAddress;
    }


    /**
     * @return Returns the mdhPort.
     */
    public int getMdhPort() {
        return mdhPort;
    }


    /**
     * @param mdhPort The mdhPort to set.
     */
    public void setMdhPort(int mdhPort) {
        this.mdhPort = mdhPort;
    }


    /**
     * @return Returns the mtBindIPAddress.
     */
    public String getMtBindIPAddress() {
        return mtBindIPAddress;
    }


    /**
     * @param mtBindIPAddress The mtBindIPAddress to set.
     */
    public void setMtBindIPAddress(String mtBindIPAddress) {
        this.mtBindIPAddress = mtBindIPAddress;
    }


    /**
     * @return Returns the mtPort.
     */
    public int getMtPort() {
        return mtPort;
    }


    /**
     * @param mtPort The mtPort to set.
     */
    public void setMtPort(int mtPort) {
        this.mtPort = mtPort;
    }


    /**
     * @return Returns the remoteAppBindIPAddress.
     */
    public String getRemoteAppBindIPAddress() {
        return remoteAppBindIPAddress;
    }


    /**
     * @param remoteAppBindIPAddress The remoteAppBindIPAddress to set.
     */
    public void setRemoteAppBindIPAddress(String remoteAppBindIPAddress) {
        this.remoteAppBindIPAddress = remoteAppBindIPAddress;
    }


    /**
     * @return Returns the remoteAppPort.
     */
    public int getRemoteAppPort() {
        return remoteAppPort;
    }


    /**
     * @param remoteAppPort The remoteAppPort to set.
     */
    public void setRemoteAppPort(int remoteAppPort) {
        this.remoteAppPort = remoteAppPort;
    }


    /**
     * @return Returns the managementConsolePort.
     */
    public int getManagementConsolePort() {
        return managementConsolePort;
    }


    /**
     * @param managementConsolePort The managementConsolePort to set.
     */
    public void setManagementConsolePort(int managementConsolePort) {
        this.managementConsolePort = managementConsolePort;
    }


    /**
     * @return Returns the availableIPAddr.
     */
    public ArrayList getAvailableIPAddr() {
        return availableIPAddr;
    }


    /**
     * @param availableIPAddr The availableIPAddr to set.
     */
    public void setAvailableIPAddr(ArrayList availableIPAddr) {
        this.availableIPAddr = availableIPAddr;
    }


    /**
     * @return Returns the managementConsoleUseSsl.
     */
    public boolean isManagementConsoleUseSsl() {
        return managementConsoleUseSsl;
    }


    /**
     * @param managementConsoleUseSsl The managementConsoleUseSsl to set.
     */
    public void setManagementConsoleUseSsl(boolean managementConsoleUseSsl) {
        this.managementConsoleUseSsl = managementConsoleUseSsl;
    }


    /**
     * @return Returns the remoteAppUseSsl.
     */
    public boolean isRemoteAppUseSsl() {
        return remoteAppUseSsl;
    }


    /**
     * @param remoteAppUseSsl The remoteAppUseSsl to set.
     */
    public void setRemoteAppUseSsl(boolean remoteAppUseSsl) {
        this.remoteAppUseSsl = remoteAppUseSsl;
    }
}
