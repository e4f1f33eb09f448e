/*
 * Navigation tabs whose settings come from the context_brokerage_platform section.
 */
package net.syralia.dp.webadmin.custom;

public class CbNavigationTabs extends NavigationTabs
{
    public CbNavigationTabs()
    {
        super("context_brokerage_platform");
    }

}
