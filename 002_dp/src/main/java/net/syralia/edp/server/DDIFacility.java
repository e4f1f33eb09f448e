package net.syralia.edp.server;

/**
 * The device display interface facility (menus and text on the device display).
 */
public interface DDIFacility extends Facility {

	public void setMessageListener(FacilityMessageListener listener);

	public void write(byte[] message);

	/** Returns the next message received, or null if there is none. */
	public byte[] read();

	/**
	 * True if read would return a message now.
	 */
	public boolean messageAvailable();
}
