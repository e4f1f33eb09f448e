/*
 * Decides whether a login identity is accepted, using a strategy read from properties when the
 * object is built: a local database check, a RADIUS check, or one of them falling back to the
 * other. The local check compares the identity against the stored administrator record and its
 * encoded password. The RADIUS check sends the id and clear password to the shared RADIUS client
 * and, if configured, adds a new administrator record after a successful login. authentication is
 * the entry point, though localAuth is public too.
 */
package net.syralia.dp.apisrvint;

import net.syralia.dp.api.srvint.Identity;
import net.syralia.dp.db.ConfigDB;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

public class AuthenticationStrategy {

    /**
     * Matched by exact, case-sensitive string comparison in authentication; any value other than
     * the four names behaves like "Local Only".
     */
    private String authStrategy = "";
    private boolean autoUserCreate = false;
    private String autoUserSpace = "";

    public AuthenticationStrategy() {
        PropertiesManager pm = PropertiesManager.getInstance();
        authStrategy = pm.getProperty("auth.strategy", "Local Only");
        autoUserCreate = pm.getBooleanProperty("auth.auto.user.create", false);
        autoUserSpace = pm.getProperty("auth.auto.user.space", "");
    }

    /**
     * Only a false result triggers the fallback step; for example under "Radius then Local" a
     * RADIUS rejection leads to the local check, but an exception thrown by the first check
     * propagates.
     */
    public boolean authentication(Identity identity) {
        boolean authenticated = false;
        if (authStrategy.equals("Local Only")) {
            authenticated = localAuth(identity);
        } else if (authStrategy.equals("Radius Only")) {
            authenticated = radiusAuth(identity);
        } else if (authStrategy.equals("Local then Radius")) {
            authenticated = localAuth(identity);
            if (!authenticated) {
                authenticated = radiusAuth(identity);
            }
        } else if (authStrategy.equals("Radius then Local")) {
            authenticated = radiusAuth(identity);
            if (!authenticated) {
                authenticated = localAuth(identity);
            }
        } else {
            // unknown strategies fall back to local authentication
            authenticated = localAuth(identity);
        }
        return authenticated;
    }

    /**
     * A null identity raises IllegalArgumentException and a missing database raises
     * IllegalStateException; an unknown id or a mismatch returns false.
     */
    public boolean localAuth(Identity identity) {
        if (identity != null) {
            if (!DB.hasDatabase()) {
                throw new IllegalStateException("Can not perform login without the database!");
            }
            
            // Fills in the hash from the clear password only when none is set, which changes the
            // caller's identity object.
            if(identity.getHash() == null){
                identity.setHash(Administrator.encodePassword(identity.getPassword()));
            }
            
            AuthenticationManager authManager = AuthenticationManager.getInstance();
            Administrator admin = authManager.getAdmin(identity.getId());

            if (admin != null) {
                // The stored record is wrapped as an identity so that matches can compare the two.
                Identity currentId = new AdminIdentity(admin.getUserID(), admin.getEncodedPassword());
                if (identity.matches(currentId)) {
                    return true;
                }
            }
            return false;
        } else {
            String msg = "Null identity argument passed.";
            Log.log(this, msg, 4,
                    160);
            throw new IllegalArgumentException(msg);
        }
    }

    private boolean radiusAuth(Identity identity) {
        boolean authenticated = false;

        String userid = identity.getId();
        String password = identity.getPassword();
        
        // the "admin" user is always authenticated locally
        if("admin".equals(userid)){
            authenticated = localAuth(identity);
            return authenticated;
        }
        
        RadiusClient client = RadiusClientManagerImpl.getInstance().getRadiusClient();
        authenticated = client.authenticate(userid, password);
        // Both conditions are needed: a failed RADIUS login or disabled auto-creation adds no
        // record.
        if (authenticated && autoUserCreate) {
            createUser(userid, password);
        }
        if (!authenticated) {
            Log.log(this, "Radius authenticaiton failure for user[" + userid + "]-" + client.getErrorMsg(), 4, 2);
        }
        return authenticated;
    }

    private void createUser(String userid, String password) {
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        Identity identity = authenticationManager.getIdentity(userid);
        // Skipping ids that already exist keeps repeated RADIUS logins from adding duplicate
        // records.
        if (identity == null) {
            Administrator admin = new Administrator(userid, password, 4);
            admin.setAdminSpace(autoUserSpace);

            ConfigDB configDB = new ConfigDB();
            configDB.administrator.add(admin, false);
        }
    }
}
