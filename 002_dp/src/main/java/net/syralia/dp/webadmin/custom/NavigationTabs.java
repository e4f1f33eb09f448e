package net.syralia.dp.webadmin.custom;

/**
 * This class contains the methods for getting the custom tab settings out of the
 * customize.xml file. It makes use of the fail-through semantics of the Customizer
 * class. This helps the client working with custom tab information remain oblivious
 * to the fact that the customize.xml separates its data in this way, and can be updated
 * asynchronously.
 * <p>
 *
 */
public abstract class NavigationTabs
{
    /**
     * Path segment under webadmin.global.navigation_tabs for this platform.
     */
    protected String platform;
    
    /**
     * The tab fields are never assigned here, so every getter reads through Customizer each time.
     */
    protected String home;
    protected String devices;
    protected String reports;
    protected String servers;
    protected String deviceTypes;
    protected String services;
    protected String offerings;
    protected String ispDialups;
    
    public NavigationTabs(String platform)
    {
        this.platform = platform;
    }
    
    public String getDevices()
    {
        return getCustomSetting(devices, "devices");
    }
    
    public String getDeviceTypes()
    {
        return getCustomSetting(deviceTypes, "device_types");
    }
    
    public String getHome()
    {
        return getCustomSetting(home, "home");        
    }
    
    public String getIspDialups()
    {
        return getCustomSetting(ispDialups, "isp_dialups");
    }
    
    public String getOfferings()
    {
        return getCustomSetting(offerings, "offerings");
    }
    
    public String getReports()
    {
        return getCustomSetting(reports, "reports");
    }
    
    public String getServers()
    {
        return getCustomSetting(servers, "servers");
    }
    
    public String getServices()
    {
        return getCustomSetting(services, "services");
    }
    
    private String getCustomSetting(String currentTabSetting, String tabName)
    {
        if (currentTabSetting == null)  // For now, don't do any caching here
        {
            // Builds a dotted path, e.g.
            // "webadmin.global.navigation_tabs.device_brokerage_platform.home"; a missing tag
            // returns the "Malformed index" message, not null.
            return Customizer.get("webadmin.global.navigation_tabs" + "." + platform + "." + tabName);
        }
        else    // If called more than once, use the current setting
        {
            return currentTabSetting;
        }
    }

}
