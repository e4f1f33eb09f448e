package net.syralia.security;

import java.sql.SQLException;

/**
 * Key storage in the configuration database.
 */
public interface IDbSecurity {

	/**
	 * Returns the key stored for the id, or null if there is none.
	 */
	byte[] getDbKey(String devId);

	/**
	 * Stores a new record holding the key for the id.
	 */
	void writeDevice(String devId, byte[] devKeyBytes) throws SQLException;
}
