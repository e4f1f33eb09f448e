package net.syralia.edp.server;

/**
 * A reply of the device to an RCI request.
 */
public class RCIReply {

	private byte[] payload;
	private boolean error;

	/**
	 * The array is kept as given, and getPayload returns that same array.
	 */
	public RCIReply(byte[] payload, boolean error) {
		this.payload = payload;
		this.error = error;
	}

	/** Returns true if the device could not carry out the request. */
	public boolean isError() {
		return error;
	}

	public byte[] getPayload() {
		return payload;
	}
}
