package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import net.syralia.util.PropertyConstants;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean for SNMP target property form.
 */
public final class SnmpTargetPropertyForm extends AbstractPropertyForm
                                                             implements PropertyConstants
{
    //
    // Private instance variables.
    //

    /**
     * Host IP address that the SNMP target is on.
     */
    private String hostIpAddr;

    /**
     * Host port that the SNMP target agent is listening at.
     */
    private int hostPort;

    /**
     * SNMP protocol.
     */
    private int protocol;

    /**
     * SNMP transport.
     */
    private String transport;

    /**
     * SNMP community string.
     */
    private String community;

    /**
     * Reset all properties to their default values.
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     */
    public void reset(ActionMapping mapping,
            		  HttpServletRequest request)
    {
        // Only protocol and transport get defaults; host, port and community keep earlier values.
        super.reset(mapping, request);

        // The form defaults to protocol 1 and "udp" when the request gives no values.
        this.protocol = 1;
        this.transport = "udp";
    }

    //
    // Accessor methods.
    //

    /**
     * Set the SNMP target host IP address
     */
    public void setHostIpAddr(String hostIpAddr)
    {
        this.hostIpAddr = hostIpAddr;
    }

    /**
     * Return the current target host IP address.
     */
    public String getHostIpAddr()
    {
        return this.hostIpAddr;
    }

    /**
     * Set the SNMP target host port
     */
    public void setHostPort(int hostPort)
    {
        this.hostPort = hostPort;
    }

    /**
     * Return the current target host port.
     */
    public int getHostPort()
    {
        return this.hostPort;
    }

    /**
     * Set the SNMP protocol
     */
    public void setProtocol(int hostProtocol)
    {
        // Any int is accepted; nothing here limits it to known protocol numbers.
        this.protocol = hostProtocol;
    }

    /**
     * Return the SNMP protocol.
     */
    public int getProtocol()
    {
        return this.protocol;
    }

    /**
     * Set the SNMP transport
     */
    public void setTransport(String hostTransport)
    {
        // Any string, including null, is accepted and passed on as the SnmpTargetTransport
        // attribute.
        this.transport = hostTransport;
    }

    /**
     * Return the SNMP transport.
     */
    public String getTransport()
    {
        return this.transport;
    }

    /**
     * Set the SNMP community
     */
    public void setCommunity(String community)
    {
        this.community = community;
    }

    /**
     * Return the SNMP community.
     */
    public String getCommunity()
    {
        return this.community;
    }
}
