package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import net.syralia.util.PropertyConstants;

import org.apache.struts.action.ActionMapping;

/**
  Dynamic DNS property form that holds dynamic DNS information.

*/
public final class DynamicDnsPropertyForm
    extends AbstractPropertyForm
    implements PropertyConstants
{
    /**
       Dynamic DNS server's host name or IP address
    */
    private String hostIpAddr;
    
    /**
     * Dynamic DNS server host port.
     */
    private int hostPort; 
    
    /**
     * Dynamic DNS protocol.
     */
    private int protocol;
    
    /**
     * Dynamic DNS transport layer protocol used to exchange information with the DDNS server.
     */
    private int transport;

    /**
       Domain name suffix for the Device Protocol Server
    */
    private String suffix;
    /**
     * Indicates whether the Device Protocol Server removes its dynamic DNS entry upon disconnect.
     */
    private boolean removeOnDisconnect;
    
    /**
     * Dynamic DNS name lookup time-to-live value.
     */
    private int timeToLive; 
    
    /**
     * Dynamic DNS operation timeout.
     */
    private int operationTimeout;
    
    /**
       Reset the form fields
    */
    public void reset(
	ActionMapping actionMapping,
	HttpServletRequest httpServletRequest)
    {
	super.reset(actionMapping, httpServletRequest);
	// Only protocol, transport and removeOnDisconnect are cleared; the other fields keep their
	// earlier values until a setter overwrites them.
	protocol=0;
	transport=0;
	removeOnDisconnect=false;
    }
    
    /**
     * Setter/getter pair for hostIpAddr
     */
    public void setHostIpAddr(final String hostIpAddr) {
    	this.hostIpAddr = hostIpAddr;
    }
    public String getHostIpAddr() {
    	return hostIpAddr;
    }

    /**
     * Setter/getter pair for hostPort
     */
    public void setHostPort(final int hostPort) {
    	this.hostPort = hostPort;
    }
    public int getHostPort() {
    	return hostPort;
    }

    /**
     * Setter/getter pair for protocol
     */    
    public void setProtocol(final int protocol) {
    	this.protocol = protocol;
    }
    public int getProtocol() {
    	return protocol;
    }

    /**
     * Setter/getter pair for transport
     */
    public void setTransport(final int transport) {
    	this.transport = transport;
    }
    public int getTransport() {
    	return transport;
    }

    /**
     * Setter/getter pair for suffix; the setter trims the value and strips leading dots
     */
    public void setSuffix(final String newSuffix) {
    	// A null argument throws NullPointerException here, so the caller must pass a non-null
    	// suffix.
    	this.suffix = newSuffix.trim();
	
    	// Every leading dot is stripped, so " ..example.com " is stored as "example.com" and "..."
    	// is stored as an empty string.
    	while (suffix.startsWith(".")) {
    		suffix = suffix.substring(1);
    	}
    }
    public String getSuffix() {
    	return suffix;
    }    

    /**
     * Setter/getter pair for removeOnDisconnect
     */
    public void setRemoveOnDisconnect(final boolean enableStatus) {
    	this.removeOnDisconnect = enableStatus;
    }
    public boolean isRemoveOnDisconnect() {
    	return removeOnDisconnect;
    }

    /**
     * Setter/getter pair for timeToLive
     */
    public void setTimeToLive(final int timeToLive) {
    	this.timeToLive = timeToLive;
    }
    public int getTimeToLive() {
    	return timeToLive;
    }

    /**
     * Setter/getter pair for operationTimeout
     */
    public void setOperationTimeout(final int operationTimeout) {
    	this.operationTimeout = operationTimeout;
    }
    public int getOperationTimeout() {
    	return operationTimeout;
    }
    

}
