/*
 * Entity holding a type, a name and an application name, each set once by the constructor and
 * returned unchanged by its getters.
 */
package net.syralia.dp.apicomp;

import net.syralia.dp.api.srvint.Entity;

public class ISMEntity implements Entity
{
    private String type;
    private String name;
    private String appName;

    public ISMEntity(String type, String name, String appName)
    {
        this.type = type;
        this.name = name;
        this.appName = appName;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getApplicationName()
    {
        return appName;
    }
}
