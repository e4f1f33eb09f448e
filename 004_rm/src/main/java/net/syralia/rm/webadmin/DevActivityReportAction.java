/*
 * Makes the report action build the offering-aware DevActivityReport bean.
 */
package net.syralia.rm.webadmin;

public final class DevActivityReportAction extends net.syralia.dp.webadmin.DevActivityReportAction {

    protected Object createBean(int[] stepList) {
        return new DevActivityReport(stepList);
    }


}
