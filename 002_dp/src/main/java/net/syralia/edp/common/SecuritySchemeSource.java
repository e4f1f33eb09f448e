package net.syralia.edp.common;

import java.net.URL;

/**
 * Finds the security settings of the application serving a destination URL.
 */
public interface SecuritySchemeSource {

	/** Returns the settings for the destination, or null if none are known. */
	public SecuritySchemeSettings getSecuritySchemeSettings(URL url);
}
