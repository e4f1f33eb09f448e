package net.syralia.rm.application;

/**
 * Shared constants of the RelationshipManager.
 */
public interface Constants {

    /**
     * Application Name
     */
    static final String APP_NAME    = "RelationshipManager";

    // Default ReplicationTarget parameters used for Auto-Provisioning
    static final String DEF_RT_PROTOCOL = "rm.default.repltarget.protocol";
    /**
     * Each key constant is followed by a *_DEF partner holding its default as a string. The port
     * and the boolean flags are also kept as strings, so whoever reads them has to parse them.
     */
    static final String DEF_RT_PROTOCOL_DEF = "https";
    static final String DEF_RT_PORT = "rm.default.repltarget.port";
    static final String DEF_RT_PORT_DEF = "9443";
    static final String DEF_RT_PATH = "rm.default.repltarget.path";
    /**
     * The default path has no leading slash and ends with a slash. Keep that form if it changes,
     * because the text is taken exactly as written.
     */
    static final String DEF_RT_PATH_DEF = "sda/servlet/ApiHandler/";
    static final String DEF_RT_HOST = "rm.default.repltarget.host";
    static final String DEF_RT_HOST_DEF = "localhost";
    static final String DEF_RT_AUTOPROVISION = "rm.auto.provision";
    /**
     * The flag defaults are the strings "true" and "false", not booleans.
     */
    static final String DEF_RT_AUTOPROVISION_DEF = "true";
    static final String DEF_RT_AUTOPROVISION_OFFERING = "rm.auto.provision.offering";
    static final String DEF_RT_AUTOPROVISION_OFFERING_DEF = "DeviceManagement";
    static final String DEF_RT_AUTOPROVISION_RESTRICTED = "rm.auto.provision.restricted";
    static final String DEF_RT_AUTOPROVISION_RESTRICTED_DEF = "false";

    /***************************************
     * Constants used for XML Generator and Parser
     ***************************************/
    static final String SLASH               = "/";
    static final String COLON               = ":";
    static final String ENTITY              = "entity";
    static final String GROUP               = "group";
    static final String ID                  = "id";

    /**
     * The header declares utf-8, so any text written after it has to be encoded as UTF-8 for the
     * declaration to hold.
     */
    static final String XML_HEADER          = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    static final String XML_REQUEST         = "<request>";
    static final String XML_END_REQUEST     = "</request>";
    static final String XML_GROUP           = "<group>";
    static final String XML_END_GROUP       = "</group>";

    /**
     * These table identifiers are fully qualified class names, compared as whole strings.
     */
    static final String TABLE_MD    = "net.syralia.dp.apisrvint.ManagedDevice";
    static final String TABLE_DT    = "net.syralia.dp.apisrvint.DeviceType";
    static final String TABLE_DA    = "net.syralia.dp.apisrvint.DeviceArchitecture";
    static final String TABLE_APP   = "net.syralia.dp.apisrvint.Application";

    /**
     * Header of error message generated from a RelationshipManager exception.
     */
    static final String RM_HEADER   = "RelationshipManager exception: ";
    
    //==================================================================
    //
    //  XML File Related Constants
    //
    //==================================================================

    static final String BIG_ID              = "ID";

    /****************************************************
     * MANAGED DEVICE Tags
     ****************************************************/
    /** Attribute tag for a device's status */
    static final String STAT_TAG            = "status";
    /** Attribute tag for a device's Device Type name */
    static final String NAME_TAG            = "deviceTypeName";
    /** Attribute tag for a device's Application name */
    static final String APP_TAG             = "application";
    /** Attribute tag for a device's Device Architecture name */
    static final String ARCH_TAG            = "deviceArchitecture";
    /** Attribute tag for a device's Device Key */
    static final String KEY_TAG             = "devKey";
    /** Attribute tag for a device's Latest Known Address */
    static final String LKA_TAG             = "LKA";

    /****************************************************
     * DEVICE TYPE Tags
     ****************************************************/
    /** Attribute tag for a Device Type name */
    static final String DT_NAME             = "name";

    /****************************************************
     * APPLICATION Tags
     ****************************************************/
    /** Attribute tag for an Application's name */
    static final String AP_NAME             = "name";

    /****************************************************
     * DEVICE ARCHITECTURE Tags
     ****************************************************/
    /** Attribute tag for a Device Architecture's name */
    static final String DA_NAME             = "name";
    /** Attribute tag for a Device Architecture's firmwareDownload info. */
    static final String DA_FWDOWNL          = "fwDownload";

    /**
     * Tags are listed in a fixed order. Adding a managed-device tag here puts it in this set;
     * leaving it out keeps it out.
     */
    static final String[] replicatedMDAttributes = {
        STAT_TAG,
        APP_TAG,
        NAME_TAG,
        ARCH_TAG,
        KEY_TAG,
        LKA_TAG,
    };

    /**
     * Empty on purpose in the shown code: walking this array yields nothing for device types, and
     * the same holds for applications below.
     */
    static final String[] replicatedDTAttributes = {
    };

    static final String[] replicatedAPAttributes = {
    };

    /**
     * DA_NAME, DT_NAME and AP_NAME all share the value "name", so a tag value alone cannot tell
     * which of those entities it came from.
     */
    static final String[] replicatedDAAttributes = {
        DA_FWDOWNL,
    };

}
