/*
 * Holds the server statistics settings a web form submits: a connection statistics interval, two
 * reporting times kept as unparsed strings, a connection record retention period in days, and an
 * on/off flag for each of the four features. Every setter stores its argument as given, with no
 * range or format check, so any validation has to happen elsewhere. reset only delegates to the
 * base form and clears none of the flags.
 */
package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public final class ServerStatisticsPropertyForm
    extends AbstractPropertyForm
{

    private int     connectionStatisticsInterval;
    private boolean connectionStatisticsEnabled;
    /**
     * Stored exactly as submitted; neither this nor the server reporting time is parsed or checked
     * as a time here.
     */
    private String  deviceStatisticsReportingTime;
    private boolean deviceStatisticsReportingEnabled;
    private String  serverStatisticsReportingTime;
    private boolean serverStatisticsReportingEnabled;
    /**
     * Accepts any int, including zero or negative values.
     */
    private int     connectionRecordsRetentionDays;
    private boolean connectionRecordsDeletionEnabled;

    /**
     * Because the boolean fields are left as they are, a checkbox whose parameter is absent from a
     * request keeps whatever value this instance already held.
     */
    public void reset(
        ActionMapping mapping,
        HttpServletRequest request)
    {
        super.reset(mapping,request);
    }

    public void setConnectionStatisticsInterval(int i) {
        connectionStatisticsInterval = i;
    }
    public int getConnectionStatisticsInterval() {
        return connectionStatisticsInterval;
    }

    public void setConnectionStatisticsEnabled(boolean b) {
        connectionStatisticsEnabled = b;
    }
    public boolean isConnectionStatisticsEnabled() {
        return connectionStatisticsEnabled;
    }

    public void setDeviceStatisticsReportingTime(String s) {
        deviceStatisticsReportingTime = s;
    }
    public String getDeviceStatisticsReportingTime() {
        return deviceStatisticsReportingTime;
    }

    public void setDeviceStatisticsReportingEnabled(boolean b) {
        deviceStatisticsReportingEnabled = b;
    }
    public boolean isDeviceStatisticsReportingEnabled() {
        return deviceStatisticsReportingEnabled;
    }

    public void setServerStatisticsReportingTime(String s) {
        serverStatisticsReportingTime = s;
    }
    public String getServerStatisticsReportingTime() {
        return serverStatisticsReportingTime;
    }

    public void setServerStatisticsReportingEnabled(boolean b) {
        serverStatisticsReportingEnabled = b;
    }
    public boolean isServerStatisticsReportingEnabled() {
        return serverStatisticsReportingEnabled;
    }

    public boolean isConnectionRecordsDeletionEnabled() {
        return connectionRecordsDeletionEnabled;
    }
    public void setConnectionRecordsDeletionEnabled(boolean b) {
        connectionRecordsDeletionEnabled = b;
    }

    public int getConnectionRecordsRetentionDays() {
        return connectionRecordsRetentionDays;
    }
    public void setConnectionRecordsRetentionDays(int i) {
        connectionRecordsRetentionDays = i;
    }
}
