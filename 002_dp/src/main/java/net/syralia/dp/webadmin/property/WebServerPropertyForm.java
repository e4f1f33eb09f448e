/*
 * Carries web server connector settings posted by a form: a shutdown port and command, request
 * processor pool bounds, accept queue size, connection timeout, buffer size, redirect port, a DNS
 * lookup flag and a debug level. Each setter stores its argument as given, so nothing here keeps
 * the minimum processor count at or below the maximum, or keeps ports within a valid range. Only
 * the DNS flag is cleared on reset.
 */
package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public final class WebServerPropertyForm
    extends AbstractPropertyForm
{

    private int shutdownPort;
    private String shutdownCommand;
    private int maximumRequestProcessors;
    private int minimumRequestProcessors;
    private int requestAcceptCount;
    /**
     * Stored as a bare int; this class applies no unit or lower bound, so zero and negative values
     * pass through.
     */
    private int connectionTimeout;
    private int bufferSize;
    private int redirectPort;
    /**
     * The only checkbox-backed field, and so the only one reset clears; the int fields keep their
     * values until a request overwrites them.
     */
    private boolean dnsLookupsEnabled;
    private int debugDetailLevel;

    /**
     * The base reset runs and the DNS lookups flag is cleared before population, so it ends up false
     * when the checkbox is unchecked.
     */
    public void reset(
        ActionMapping mapping,
        HttpServletRequest request)
    {
        super.reset(mapping,request);
        dnsLookupsEnabled = false;
    }

    public int getBufferSize() {
        return bufferSize;
    }
    public void setBufferSize(int i) {
        bufferSize = i;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }
    public void setConnectionTimeout(int i) {
        connectionTimeout = i;
    }

    public int getDebugDetailLevel() {
        return debugDetailLevel;
    }
    public void setDebugDetailLevel(int i) {
        debugDetailLevel = i;
    }

    public boolean isDnsLookupsEnabled() {
        return dnsLookupsEnabled;
    }
    public void setDnsLookupsEnabled(boolean b) {
        dnsLookupsEnabled = b;
    }

    public int getMaximumRequestProcessors() {
        return maximumRequestProcessors;
    }
    public void setMaximumRequestProcessors(int i) {
        maximumRequestProcessors = i;
    }

    public int getMinimumRequestProcessors() {
        return minimumRequestProcessors;
    }
    public void setMinimumRequestProcessors(int i) {
        minimumRequestProcessors = i;
    }

    public int getRedirectPort() {
        return redirectPort;
    }
    public void setRedirectPort(int i) {
        redirectPort = i;
    }

    public int getRequestAcceptCount() {
        return requestAcceptCount;
    }
    public void setRequestAcceptCount(int i) {
        requestAcceptCount = i;
    }

    public String getShutdownCommand() {
        return shutdownCommand;
    }
    public void setShutdownCommand(String s) {
        shutdownCommand = s;
    }

    public int getShutdownPort() {
        return shutdownPort;
    }
    public void setShutdownPort(int i) {
        shutdownPort = i;
    }

}
