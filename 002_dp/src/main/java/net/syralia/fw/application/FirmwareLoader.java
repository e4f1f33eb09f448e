package net.syralia.fw.application;

/**
 * Loads a firmware image into the device of one session (session property "firmware_loader").
 */
public interface FirmwareLoader
{
	/**
	 * Loads the image into the device of this loader's session.
	 */
	void updateFirmware();

	void addListener(DownloadListener listener);

	boolean needsReset();

	void resetDevice();

	boolean willDisconnect();
}
