package net.syralia.fw.application;

import net.syralia.dp.api.Extension;
import net.syralia.dp.api.Session;

/**
 * Firmware manager, an extension registered as "FirmwareManager".
 */
public interface FirmwareManager extends Extension
{
	/**
	 * Whether the connected device needs a firmware update; if so the session property
	 * "firmware_loader" holds the FirmwareLoader that does it.
	 */
	boolean needsUpdate(Session session) throws ImageUnavailableException;
}
