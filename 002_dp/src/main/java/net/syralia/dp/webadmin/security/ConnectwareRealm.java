package net.syralia.dp.webadmin.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.syralia.dp.api.srvint.AccessLevel;
import net.syralia.dp.api.srvint.Identity;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.AdminAccessLevel;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.DeviceService;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * An implementation of {@link RealmBase} that authenticates against both
 * Connectware administrator accounts and Connectware devices
 */
public class ConnectwareRealm extends RealmBase {

    /** The descriptive information about this implementation. */
    protected final String info = "net.syralia.dp.webadmin.security.ConnectwareRealm/1.0";
    
    protected static final String name = "Connectware Manager Realm";
    
    private static final String DEVICE_ROLE = "Device";
    
    /* RealmBase overrides */
    
    public String getInfo(){
        return info;
    }
    
    /* (non-Javadoc)
     * @see org.apache.catalina.Realm#authenticate(java.lang.String, java.lang.String)
     */
    public Principal authenticate(String username, String credential) {
      Principal principal = null;
      // username must be non-null, since isDevice calls matches on it. Names shaped like a device
      // ID are never checked against admin accounts, and other names are never checked as devices.
      if(isDevice(username)) {
        principal = authenticateDevice(username, credential);
      } else {
        principal = authenticateUser(username, credential);
      }
      return principal;
    }

    /* (non-Javadoc)
     * @see org.apache.catalina.Realm#authenticate(java.lang.String, byte[])
     */
    public Principal authenticate(String username, byte[] digest){
        return authenticate(username, digest.toString());
    }
    
    /* (non-Javadoc)
     * @see org.apache.catalina.realm.RealmBase#hasRole(java.security.Principal, java.lang.String)
     */
    @Override
    public boolean hasRole(Principal principal, String role) {
        // Support pluggable principal implementations
        if (principal instanceof GenericPrincipal) {
            GenericPrincipal gp = (GenericPrincipal) principal;
            // Unwraps the GenericPrincipal built by getPrincipal so role checks use the
            // ConnectwarePrincipal's own roles.
            if (gp.getUserPrincipal() instanceof ConnectwarePrincipal)
                principal = gp.getUserPrincipal();
        }
        if (!(principal instanceof ConnectwarePrincipal))
            return super.hasRole(principal, role);
        // "*" is granted to any ConnectwarePrincipal; a null role is always denied.
        if ("*".equals(role))
            return true;
        else if (role == null)
            return false;
        ConnectwarePrincipal capr = (ConnectwarePrincipal) principal;
        return (capr.isInRole(role));
    }
    
    /**
     * Returns the name of this {@link Realm} implementation.
     * 
     * @return the name of the realm for logging purposes
     */
    protected String getName() {
        return name;
    }
    
    /**
     * Retrieve the password associated with a given username.
     * 
     * @param username
     *            The username of interest
     * 
     * @return The password associated with the given username, may be null.
     */
    protected String getPassword(String username){
        AuthenticationManager authMgr = AuthenticationManager.getInstance();
        Identity id = authMgr.getIdentity(username);
        if (id == null) {
            return null;
        } else {
            return id.getPassword();
        }
    }
    
    /**
     * Get the {@link Principal} to expose to the application when a request is
     * received for a user known to this {@link Realm}.
     * 
     * @param username
     *            The username to retrieve the attendant {@link Principal} for
     * @return The {@link Principal} for the provided username
     */
    protected Principal getPrincipal(String username) {
        ConnectwarePrincipal p = null;

        /*
         * Devices are identified by their ID format; their password is the
         * data service authentication token.
         */
        if(isDevice(username)) {
          // Device lookups use the dashed, uppercase ID, whichever accepted form was supplied.
          String deviceId = formatDeviceId(username);
          String authToken = null;
          DeviceService deviceService = getDeviceService();
          if (deviceService != null) {
              // Same property key as in authenticateDevice; both need to stay in step.
              String key = "dataServiceToken";
              authToken = deviceService.getProperty(deviceId, key);
          }
          // A device with no stored token gets no principal, matching authenticateDevice, which
          // also rejects such devices.
          if( authToken == null || authToken.length() == 0){
              return null;
          }
          p = createDevicePrincipal(deviceId, authToken);
        } else {
          Identity id = AuthenticationManager.getInstance().getIdentity(username);
          if (id == null) {
              return null;
          }
          p = createUserPrincipal(id.getId(), id.getPassword());
        }
        
        // Roles are copied into a list for GenericPrincipal. p is kept as its user principal so
        // hasRole can unwrap it.
        List roles = new ArrayList();
        Set localRoles = p.getRoles();
        if (localRoles != null) {
            roles.addAll(localRoles);
        }
        // The name exposed is the username as supplied, not the formatted device ID.
        GenericPrincipal principal = new GenericPrincipal(this, username, p
                .getPassword(), roles, p);
        return principal;
    }
    
    /**
     * Create a {@link ConnectwarePrincipal} for a Connectware device
     * 
     * @param deviceId the deviceId ( assumes formatted )
     * @param authToken the authentication token
     * 
     * @return A principal for the Connectware device
     */
    private ConnectwarePrincipal createDevicePrincipal(String deviceId, String authToken) {
        ConnectwarePrincipal p = new ConnectwarePrincipal(deviceId, authToken, DEVICE_ROLE);
        return p;
    }
    
    /**
     * Create an instance of {@link ConnectwarePrincipal} for a
     * Connectware admin user
     * 
     * @param userId
     *            the userId identifying a Connectware admin user
     * 
     * @return A principal for the Connectware admin user
     */
    private ConnectwarePrincipal createUserPrincipal(String userId, String password){
        AuthenticationManager authMgr = AuthenticationManager.getInstance();
        AccessLevel level = authMgr.getAccessLevel(userId);
        String roleName = null;
        // Only an AdminAccessLevel gives a role name; otherwise the principal holds a single null
        // role.
        if (level != null && level instanceof AdminAccessLevel) {
            AdminAccessLevel ale = (AdminAccessLevel) level;
            roleName = ale.getName();
        }
        ConnectwarePrincipal p = new ConnectwarePrincipal(userId, password, roleName);
        if (level != null && level instanceof AdminAccessLevel) {
            // Type 1 adds "manager" alongside the level's own name.
            if (level.getType() == 1) {
                p.addRole("manager");
            }
        }
        return p;
    }
    
    /**
     * Simple regex to check if the username is a device ID: 32 hex digits,
     * optionally prefixed with 0x, or four dash-separated groups of 8 hex digits
     * 
     * @param username
     *            the username
     * @return true if the username has the form of a device ID
     */
    private boolean isDevice(String username) {
        // Our grammar allows the below for a device address, need to match both
        return username.matches("(0[xX])?[a-fA-F0-9]{32}") ||
               username.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{8}-[a-fA-F0-9]{8}-[a-fA-F0-9]{8}");
    }
    
    /**
     * Simple method to produce a formatted device ID using dashes and uppercase hex digits
     * 
     * @param deviceId the deviceId to format 
     * 
     * @return The formatted deviceId as a String
     */
    private String formatDeviceId(String deviceId) {
        // Optimization, probably rare
        if(deviceId.length() == 35 && deviceId.indexOf('-') == 8) {
            // Already dashed (35 characters, first dash at index 8), so it is returned unchanged,
            // including lowercase hex digits.
            return deviceId;
        } else {
            String formattedDeviceId = deviceId.toUpperCase();
            if(formattedDeviceId.startsWith("0X")) {
                formattedDeviceId = formattedDeviceId.substring(2);
            }
            // Assumes isDevice has accepted the input; shorter strings make substring throw.
            // Example: "0x00112233445566778899aabbccddeeff" becomes
            // "00112233-44556677-8899AABB-CCDDEEFF".
            formattedDeviceId = formattedDeviceId.substring(0, 8) +
                                '-' + formattedDeviceId.substring(8, 16) +
                                '-' + formattedDeviceId.substring(16, 24) +
                                '-' + formattedDeviceId.substring(24, 32);
            return formattedDeviceId;
        }
    }
    
    /**
     * Basic authentication for a device based on authentication token
     * @param deviceId
     *            the deviceId
     * @param authToken
     *            the authentication token, may be empty
     * @return a principal if the deviceId and authentication token match
     */
    private Principal authenticateDevice(String deviceId, String authToken) {
      Principal principal = null;                  
      String formattedDeviceId = formatDeviceId(deviceId);
      DeviceService deviceService = getDeviceService();
      if (deviceService != null) {
          String serverAuthToken = deviceService.getProperty(formattedDeviceId, "dataServiceToken");
          // A missing or empty stored token rejects the device, even when the supplied token is
          // also empty.
          if(serverAuthToken != null && serverAuthToken.length() > 0) {
              if(serverAuthToken.equals(authToken)){
                  principal = createDevicePrincipal(formattedDeviceId, authToken);
              }
          }
      }

      if (principal == null) {
          // The failure is logged with the username as supplied, not the formatted ID.
          containerLog.trace(sm.getString(
              "baseRealm.authenticateFailure", deviceId));
      }
      return principal;
    }
    
    /**
     * Basic authentication for a user, backed by
     * {@link AuthenticationManager}
     * 
     * @param userId
     *            the userId, may be the name of a non-admin user
     * @param password
     *            admin user password
     * @return a principal if the userId and password match
     */
    private Principal authenticateUser(String userId, String password) {
        AuthenticationManager authMgr = AuthenticationManager.getInstance();
        ConnectwarePrincipal principal = null;
        /* Made the assumption here that the userId is as supplied by the user and could be:
         *  - The admin userId
         *  - The principal name of a non-admin user 
         */
         if (authMgr.authenticate(new AdminIdentity(userId,password))) {
             if (containerLog.isTraceEnabled()) {
                 containerLog.trace(sm.getString("baseRealm.authenticateSuccess", userId));
             }
         } else {
             if (containerLog.isTraceEnabled()) {
                 containerLog.trace(sm.getString("baseRealm.authenticateFailure", userId));
             }
             return null;
         }
        
        // The access level is looked up again here, so role names reflect AuthenticationManager at
        // login time.
        principal = createUserPrincipal(userId, password);
        return principal;
    }

    /**
     * Retrieve a reference to a DeviceService instance
     * 
     * @return a DeviceService to perform device/session lookups
     */
    private DeviceService getDeviceService() {
        // Returns null when the extension is not registered; both callers then treat the device as
        // unauthenticated.
        return (DeviceService)ServerInfo.getInstance().getExtension("DeviceService");
    }
    
    /* Lifecycle methods */
    
    /**
     * Prepare for active use of the public methods of this Component.
     * 
     * @exception LifecycleException
     *                if this component detects a fatal error that prevents this
     *                component from being used
     */
    public synchronized void start() throws LifecycleException {
        super.start();
    }

    /**
     * Gracefully shut down active use of the public methods of this Component.
     * 
     * @exception LifecycleException
     *                if this component detects a fatal error that needs to be
     *                reported
     */
    public synchronized void stop() throws LifecycleException {
        super.stop();
    }    
}
