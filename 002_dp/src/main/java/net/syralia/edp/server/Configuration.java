package net.syralia.edp.server;

/**
 * The configuration facility: reads and writes the device's configuration file system image.
 */
public interface Configuration extends Facility {

	/**
	 * Told of each write reply and read reply.
	 */
	public void setMessageListener(FacilityMessageListener listener);

	/** Returns the status of the last file system operation. */
	public int getStatus();

	/**
	 * The device answers with a WRITE_REPLY whose status getStatus then returns.
	 */
	public void writeFileSystem(byte[] image);

	/** Asks the device for its file system image; the listener is told when it arrives. */
	public void readFileSystem();

	/** Returns the file system image last read. */
	public byte[] getImage();
}
