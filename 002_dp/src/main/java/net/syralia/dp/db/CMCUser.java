package net.syralia.dp.db;

import java.util.Date;

import net.syralia.util.db.IdbObj;

//
// The CMCUser is The CMC web site's concept of a logged on user.
// Logged on user ID's are stored in the CMCUser table, along with
// the name of the user, their login time, etc.  This object represents
// A user of the CMC for purposes of "who is currently using the CMC web pages"
//
public class CMCUser implements IdbObj{
    /**
     * Row ID; 0 for objects built without one, before the sequence assigns a real value.
     */
    protected int ID;
    protected String userId;
    protected String httpSessionId;
    protected String fullName;
    protected String browserHost;
    protected Date loginTime;

    /**
     * Initializing constructor.
     */
    
    public CMCUser (String userId, String fullName, String host, String httpSessionId, Date loginTime) {
        // Uses ID 0 for a user not yet stored.
        this(0, userId, fullName, host, httpSessionId, loginTime);
    }
    
    /**
     * Used when loading rows, where the stored ID is known.
     */
    public CMCUser (int ID, String userId, String fullName, String host, String httpSessionId, Date loginTime) {
        this.ID = ID;
        this.userId = userId;
        this.fullName = fullName;
        this.browserHost = host;
        this.httpSessionId = httpSessionId;
        this.loginTime = loginTime;
    }
    
    /**
     * Name used for callback and message origin identification.
     * Specified for the IdbObj Interface
     */
    public String getName () {
        // The name is the numeric ID as text, for example "42"; CMCUserDB and the login-time
        // paging clause depend on it.
        return ID+"";
    }

        /**
     * Returns the value of browserHost.
     * @return The Host / IP address of the client browser.
     */
     public String getBrowserHost() {
        // Stored from the host argument of the constructor.
        return this.browserHost;
    }

    /**
     * Getter for property fullName.
     * @return Value of property fullName.
     */
    public String getFullName() {
        return this.fullName;
    }
    
    /**
     * Getter for property ID.
     * @return Value of property ID.
     */
    public int getID() {
        return ID;
    }
    
    /**
     * Getter for property loginTime.
     * @return Value of property loginTime.
     */
    public java.util.Date getLoginTime() {
        // May hold a java.sql.Timestamp when loaded from the database; CMCUserSQLObj accepts
        // either type.
        return loginTime;
    }
    
    /**
     * Getter for property userId.
     * @return Value of property userId.
     */
    public String getUserId() {
        return userId;
    }
    
    /**
     * Setter for property browserHost.
     * @param browserHost New value of property browserHost.
     */
    public void setBrowserHost(String browserHost) {
        this.browserHost = browserHost;
    }
    
    /**
     * Setter for property fullName.
     * @param fullName New value of property fullName.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    
    /**
     * Setter for property loginTime.
     * @param loginTime New value of property loginTime.
     */
    public void setLoginTime(java.util.Date loginTime) {
        this.loginTime = loginTime;
    }
    
    /**
     * Setter for property userId.
     * @param userId New value of property userId.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /**
     * Getter for property httpSessionId.
     * @return Value of property httpSessionId.
     */
    public String getHttpSessionId() {
        return httpSessionId;
    }
    
    /**
     * Setter for property httpSessionId.
     * @param httpSessionId New value of property httpSessionId.
     */
    public void setHttpSessionId(String httpSessionId) {
        this.httpSessionId = httpSessionId;
    }
}
