/*
 * Mutable description of a device keyed by an Identifier. The id is fixed at construction, while
 * type, architecture and the restricted and enabled flags can be changed through setters.
 */
package net.syralia.dp.apicomp;

import net.syralia.protocol.common.Identifier;

public class DeviceInfo
{
    private static final String UNKNOWN = "unknown";
    private Identifier id;
    private String type;
    private String architecture;
    private boolean restricted;
    private boolean enabled;

    /**
     * Delegates to the three-argument constructor, so type and architecture both default to
     * "unknown" and all defaults are set in one place.
     */
    public DeviceInfo(Identifier id)
    {
        this(id, UNKNOWN, UNKNOWN);
    }

    /**
     * Only the architecture defaults to "unknown" here.
     */
    public DeviceInfo(Identifier id, String type)
    {
        this(id, type, UNKNOWN);
    }

    public DeviceInfo(Identifier id, String type, String architecture)
    {
        this.id = id;

        this.type = type;

        this.architecture = architecture;

        // Every new device starts unrestricted and disabled until setRestricted or setEnabled
        // changes it.
        restricted = false;

        enabled = false;
    }

    public Identifier getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getArchitecture()
    {
        return architecture;
    }

    public void setArchitecture(String arch)
    {
        architecture = arch;
    }

    public boolean getRestricted()
    {
        return restricted;
    }

    public void setRestricted(boolean value)
    {
        restricted = value;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }
}
