package net.syralia.dp.webadmin.security;

import java.security.Principal;

/**
 * A {@link Principal} implementation for use in conjunction with
 * {@link ConnectwareRealm} for both username/password and devices
 */
public class ConnectwarePrincipal implements Principal {

    /* PROTECTED MEMBERS */
    /** Password; the authentication token for devices */
    protected String password;
    /** Username; the formatted device ID for devices */  
    protected String username;
    /** The roles for this user or device  */
    protected java.util.Set roles;

    /**
     * Starts with exactly one role; a null role is stored as a member of the set as well.
     */
    public ConnectwarePrincipal(String username, String password, String role) {
        this.username = username;
        this.password = password;
        roles = new java.util.HashSet();
        roles.add(role);
    }

    /* PUBLIC METHODS */
    
    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the roles
     */
    public java.util.Set getRoles() {
        // Returns the live set, so changes made through it affect isInRole.
        return roles;
    }

    public void addRole(String role) {
        roles.add(role);
    }

    public boolean isInRole(String role) {
        if (roles != null) {
            return roles.contains(role);
        }
        return false;
    }
    
    /* INTERFACE METHODS */
    
    /* (non-Javadoc)
     * @see java.security.Principal#getName()
     */
    public String getName() {
        // For devices this is the dashed, uppercase device ID built by ConnectwareRealm.
        return getUsername();
    }
}
