/*
 * Shared string tokens for the web administration pages are gathered here: action names compared
 * against request parameters, page names for server properties, and a few dotted key names, plus
 * one int limit.
 */
package net.syralia.dp.webadmin;

/**
 * Constants for the application.
 */
public final class Constants {

    // Action tokens
    public static final String ACTIVITYREPORT          = "activityReport";
    /**
     * ACTIVITYREPORT and ACTIVITY_REPORT differ only in letter case, so any case-insensitive
     * comparison treats them as the same token.
     */
    public static final String ACTIVITY_REPORT         = "activityreport";
    /**
     * ADD and DELETE are matched with equalsIgnoreCase by ConfigAdministratorAction, so request
     * values such as "Add" or "DELETE" select those branches.
     */
    public static final String ADD                     = "add";
    public static final String CMCREPSERVERS           = "CMCRepServers";
    public static final String CREATE                  = "create";
    public static final String CLEAR_FILTER            = "clear_filter";
    public static final String CLEAR_LOG               = "clear_log";
    public static final String DELETE                  = "delete";
    public static final String DEVICE                  = "device";
    public static final String DEVACTIVITYREPORT       = "devReport";
    public static final String DEVDETACTIVITYREPORT    = "devDetReport";
    /**
     * This value and PAGE_SIZE_DEFAULT are dotted names, unlike the single-word tokens around
     * them.
     */
    public static final String DEVICE_ID_DISPLAY_FORMAT= "webadmin.device.id.display.format";
    public static final String DEVICE_REPORT           = "devicereport";
    /**
     * This is the only int constant; every other member is a String.
     */
    public static final int    ERROR_DISPLAY_MAX_COUNT = 4;
    public static final String DONT_CARE               = "dont_care";
    public static final String DOWNLOAD                = "download";
    public static final String DOWNLOAD_FILTER         = "downloadFilter";
    public static final String ERRORREPORT             = "errorReport";
    /**
     * ERRORREPORT and ERROR_REPORT differ by case and an underscore, so the two are not
     * interchangeable even in a case-insensitive match.
     */
    public static final String ERROR_REPORT            = "error_report";
    public static final String FORWARD                 = "forward";

    // Server properties pages
    public static final String AIC                          = "aic";
    /**
     * These values name the server properties pages, each a short lower-case token.
     */
    public static final String CLUSTER_INFO                 = "clusterinfo";
    public static final String DATABASE                     = "database";
    public static final String DEVICE_PROTOCOL_SECURITY     = "devprotosec";
    public static final String LOG_CONSOLE                  = "console";
    public static final String LOG_CORE                     = "core";
    public static final String LOG_DATABASE                 = "db";
    public static final String LOG_EMAIL                    = "email";
    public static final String MDH_SERVER                   = "mdhserver";
    public static final String REMOTE_APPLICATION           = "remoteapp";
    public static final String REMOTE_MANAGEMENT            = "remotemgmt";
    public static final String REPLICATION                  = "replication";
    public static final String SERVER_INFO                  = "serverinfo";
    public static final String SERVER_PORT                  = "serverport";
    public static final String SERVER_STATISTICS            = "serverstat";
    public static final String DYNAMIC_DNS                  = "ddns";
    public static final String SMTP_SERVER                  = "smtpserver";
    public static final String WEB_SERVER                   = "webserver";
    public static final String SYSTEM_PERFORMANCE           = "sysperf";
    public static final String LOG_REPORT                   = "logreport";
    
    public static final String NAMELIST                = "namelist";
    public static final String NEXT                    = "next";
    public static final String OFFERING                = "offering";
    public static final String OVERRIDE                = "override";
    public static final String OVERRIDE_USER_KEY       = "overrideUser";
    public static final String PAGE_SIZE_DEFAULT = "webadmin.all.list.pagesize";
    public static final String PREF_LIST               = "pref_list";
    /**
     * PREF_PASSWORD holds "password", a different token from the "savepassword" action handled in
     * ConfigAdministratorAction.
     */
    public static final String PREF_PASSWORD           = "password";
    public static final String PREVIOUS                = "previous";
    public static final String PROPERTY                = "propertylist";
    public static final String REFRESH                 = "refresh";
    public static final String REMOVE                  = "remove";
    public static final String RESTART                 = "restart";
    public static final String RESTORE                 = "restore";
    public static final String RESTRICT                = "restrict";
    public static final String RESTRICTED              = "restricted";
    public static final String RESUME                  = "resume";
    public static final String REVERSE                 = "reverse";
    public static final String SERVER                  = "server";
    public static final String TARGET_SERVERS          = "target_servers";
    public static final String SERVICE                 = "service";
    public static final String SETUP_FILTER            = "setup_filter";
    public static final String LIST_ATTRIBUTES         = "list_attributes";


    public static final String SHUTDOWN                = "shutdown";
    public static final String SESSION_REPORT          = "session_report";
    public static final String SIGN_OUT                = "signout";
    public static final String SORT                    = "sort";
    public static final String START                   = "start";
    public static final String STOP                    = "stop";
    public static final String SYNC                    = "sync";
    public static final String AUDIT                   = "audit";
    public static final String SYNC_CLUSTER            = "sync_cluster";
    public static final String UNRESTRICTED            = "unrestricted";
    public static final String UPDATE                  = "update";
    /**
     * The value matches the "user" session attribute that the actions read for the logged-on User.
     */
    public static final String USER_KEY                = "user";
    public static final String VIEW                    = "view";
    public static final String VIEW_SERVER             = "viewserver";
    public static final String VIEW_CLUSTER            = "viewcluster";
    /**
     * Token values must stay distinct from one another within the same comparison, or an action
     * would select the wrong branch.
     */
    public static final String CONN_INFO               = "connectioninfo";
}
