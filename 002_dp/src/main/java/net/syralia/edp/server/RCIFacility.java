package net.syralia.edp.server;

/**
 * The remote command interface facility: RCI requests to the device and their replies.
 */
public interface RCIFacility extends Facility {

	/**
	 * The listener is told of each reply; read then returns it.
	 */
	public void setMessageListener(FacilityMessageListener listener);

	/** Sends a request, compressed with the given compressor (0 none). */
	public void write(byte[] message, byte compressor);

	/** Returns true if the last write failed. */
	public boolean isWriteError();

	/** Returns the error code of the last failed write. */
	public byte getWriteErrorCode();

	/** Returns true if a reply is waiting. */
	public boolean isMessage();

	/** Returns the next reply, or null if there is none. */
	public RCIReply read();

	/**
	 * When tracing, each request and reply is logged as text.
	 */
	public boolean isTracing();

	public void setTracing(boolean tracing);
}
