package net.syralia.edp.server;

/**
 * The loopback facility: the device sends back what it receives.
 */
public interface LoopBackFacility extends Facility {

	public void setMessageListener(FacilityMessageListener listener);

	/**
	 * The device sends the message back.
	 */
	public void write(byte[] message);

	/** Returns the next message received, or null if there is none. */
	public byte[] read();

	public boolean messageAvailable();
}
