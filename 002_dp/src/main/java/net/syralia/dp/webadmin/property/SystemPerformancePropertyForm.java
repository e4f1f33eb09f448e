/*
 * Holds system performance settings posted by a form: an overload threshold, a device ceiling,
 * where and how often a report goes, and two flags choosing which report contents to include.
 * Numbers and strings are stored without checks. reset clears both report-type flags after the
 * base reset.
 */
package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public final class SystemPerformancePropertyForm
    extends AbstractPropertyForm
{

    private int overloadThreshold;
    private int maximumDevices;
    private String reportDestinationType;
    private String reportDestinationFile;
    private int reportFrequency;
    private boolean dbReportType;
    private boolean devicesReportType;

    public void reset(
        ActionMapping mapping,
        HttpServletRequest request)
    {
        super.reset(mapping,request);
        // Struts calls reset before copying request parameters, and an unchecked checkbox sends no
        // parameter, so clearing here is what lets an untick take effect; without it a previous
        // true would survive.
        dbReportType = false;
        devicesReportType = false;
    }

    public void setOverloadThreshold(int i) {
        overloadThreshold = i;
    }
    public int getOverloadThreshold() {
        return overloadThreshold;
    }
    public void setMaximumDevices(int i) {
        maximumDevices = i;
    }
    public int getMaximumDevices() {
        return maximumDevices;
    }
    public void setReportDestinationType(String s) {
        reportDestinationType = s;
    }
    public String getReportDestinationType() {
        return reportDestinationType;
    }
    public void setReportDestinationFile(String s) {
        reportDestinationFile = s;
    }
    public String getReportDestinationFile() {
        return reportDestinationFile;
    }
    public void setReportFrequency(int i) {
        reportFrequency = i;
    }
    public int getReportFrequency() {
        return reportFrequency;
    }
    public void setDbReportType(boolean b) {
        dbReportType = b;
    }
    public boolean isDbReportType() {
        return dbReportType;
    }
    public void setDevicesReportType(boolean b) {
        devicesReportType = b;
    }
    public boolean isDevicesReportType() {
        return devicesReportType;
    }
}
