/*
 * Makes the detail report action build the offering-aware DevDetailActivity bean.
 */
package net.syralia.rm.webadmin;

public final class DevDetailActivityReportAction extends net.syralia.dp.webadmin.DevDetailActivityReportAction {

    protected Object createBean(int[] stepList) {
        return new DevDetailActivity(stepList);
    }

}
