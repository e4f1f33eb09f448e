package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the database property page. dbmsType takes the DBMS_TYPE constants, and 0 means
 * none selected.
 */
public final class DatabasePropertyForm extends AbstractPropertyForm
{
    //-- Type Constants --------------
    /**
     * MS SQL Server
     */
    public static final int DBMS_TYPE_MSSQL = 1;

    /**
     * PostgreSQL
     */
    public static final int DBMS_TYPE_POSTGRESQL = 2;
    /**
     * Oracle
     */
    public static final int DBMS_TYPE_ORACLE = 3;

    private String dbName;
    private String dbServerHostname;
    private String userName;
    private int jdbcDriverType;
    private int port;
    private int dbmsType;
    private int connectionPoolSize;
    private int maxConnections;
    /**
     * The password fields are not cleared in reset, so they stay on the bean until they are set
     * again.
     */
    private String newPassword;
    private String confirmPassword;

    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);

        // Only the two type fields go back to 0; port, pool size and max connections keep their
        // earlier values when the request leaves them out.
        jdbcDriverType = 0;
        dbmsType = 0;
    }

    /**
     * Setter for database name
     *
     */
    public void setDbName(String value)
    {
        dbName = value;
    }

    /**
     * Getter for database name
     *
     */
    public String getDbName()
    {
        return (dbName);
    }

    /**
     * Setter for database server hostname
     *
     */
    public void setDbServerHostname(String value)
    {
        dbServerHostname = value;
    }

    /**
     * Getter for database server hostname
     *
     */
    public String getDbServerHostname()
    {
        return (dbServerHostname);
    }

    /**
     * Setter for username
     *
     */
    public void setUserName(String value)
    {
        userName = value;
    }

    /**
     * Getter for username
     *
     */
    public String getUserName()
    {
        return (userName);
    }

    /**
     * Setter for jdbc driver type
     *
     */
    public void setJdbcDriverType(int value)
    {
        jdbcDriverType = value;
    }

    /**
     * Getter for jdbc driver type
     *
     */
    public int getJdbcDriverType()
    {
        return (jdbcDriverType);
    }

    /**
     * Setter for port
     *
     */
    public void setPort(int value)
    {
        port = value;
    }

    /**
     * Getter for port
     *
     */
    public int getPort()
    {
        return (port);
    }

    /**
     * Setter for dbms type
     *
     */
    public void setDbmsType(int value)
    {
        dbmsType = value;
    }

    /**
     * Getter for dbms type
     *
     */
    public int getDbmsType()
    {
        return (dbmsType);
    }

    /**
     * Setter for new password
     *
     */
    public void setNewPassword(String value)
    {
        newPassword = value;
    }

    /**
     * Getter for new password
     *
     */
    public String getNewPassword()
    {
        return (newPassword);
    }

    /**
     * Setter for connection pool size
     *
     */
    public void setConnectionPoolSize(int value)
    {
        connectionPoolSize = value;
    }

    /**
     * Getter for connection pool size
     *
     */
    public int getConnectionPoolSize()
    {
        return (connectionPoolSize);
    }

    /**
     * Setter for confirmation password
     *
     */
    public void setConfirmPassword(String value)
    {
        confirmPassword = value;
    }

    /**
     * Getter for confirmation password
     *
     */
    public String getConfirmPassword()
    {
        return (confirmPassword);
    }

    /**
     * Getter for maxConnections
     *
     */
    public int getMaxConnections()
    {
        return (maxConnections);
    }

    /**
     * Setter for maxConnections
     *
     */
    public void setMaxConnections(int value)
    {
        maxConnections = value;
    }
}
