/*
 * Creates the built-in admin account at start-up when it does not yet exist, taking its password
 * from a JVM system property, and then initializes the session manager; the account step always
 * runs before the session manager's init.
 */
package net.syralia.dp.main.init;

import net.syralia.dp.apisrvint.AdminAccessLevel;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

public class AdminInitializer {
    /**
     * Name of the system property read for the admin password, also quoted in the log message when
     * it is missing.
     */
    private final static String ADMIN_PASSWORD = "server.admin.password";

    /**
     * Default Constructor.
     */
    public AdminInitializer() {
    }

    /**
     * This method executes whenever you need to run initialization code that involves setting up the
     * default Admin user and sessions
     */
    public void initialize() {
        Log.log(this, "Invoking AdminInitializer.", 1, 576);
        addAdminUserid();
        // Runs even when the admin account was skipped or failed, because addAdminUserid logs and
        // returns instead of throwing.
        SessionManager.getInstance().init();
    }

    private void addAdminUserid() {
        final String USERID = "admin";
        final String password = System.getProperty(ADMIN_PASSWORD);
        final AuthenticationManager authManager = AuthenticationManager.getInstance();
        // An existing admin identity is left untouched, so a changed property value does not
        // replace the stored password.
        if (authManager.getIdentity(USERID) == null) {
            if (password == null || password.isEmpty()) {
                Log.log(this, "Admin userid not added : property " + ADMIN_PASSWORD + " is not set", 4, 2561);
                return;
            }
            try {
                // The account gets access level 1; any exception from addId is logged and
                // swallowed so start-up continues.
                authManager.addId(new AdminIdentity(USERID, password), new AdminAccessLevel(1));
            } catch (Exception e) {
                Log.log(this, "Exception adding Admin userid : " + e.getMessage(), 4, 2561);
            }
        }
    }
}
