package net.syralia.dp.main.init;

import net.syralia.edp.common.DefaultSecuritySettings;
import net.syralia.util.log.Log;

/**
 * Sets up the default device protocol security: DefaultSecuritySettings takes its schemes from
 * the devproto.security.* settings (changed later through mgmnt.DeviceProtocolJMXResource), and
 * LicenseManager, which runs next, caps its key size. Device keys come from the database
 * (db.DbSecurity) on a server with a database, otherwise from the DMS.
 */
public class SecurityInitializer {

	/**
	 * hasDB only picks the wording of the log message. No key source is set here.
	 */
	public void initialize(boolean hasDB) {
		Log.log(this, "Invoking SecurityInitializer.", 1, 576);
		// Only reads and logs the schemes in effect. Nothing here changes them.
		DefaultSecuritySettings dss = DefaultSecuritySettings.getInstance();
		Log.log(this, "Device protocol security: authentication=" + dss.getAuthenticationScheme()
				+ ", discovery=" + dss.getDiscoveryScheme()
				+ ", message passing=" + dss.getMessagePassingScheme()
				+ "; device keys from the " + (hasDB ? "database." : "DMS."), 1, 576);
	}
}
