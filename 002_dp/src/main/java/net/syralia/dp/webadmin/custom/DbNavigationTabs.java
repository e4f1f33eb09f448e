/*
 * Navigation tabs whose settings come from the device_brokerage_platform section.
 */
package net.syralia.dp.webadmin.custom;

public class DbNavigationTabs extends NavigationTabs
{
    public DbNavigationTabs()
    {
        super("device_brokerage_platform");
    }

}
