package net.syralia.protocol.server;

/**
 * The bytes a device connection has carried so far.
 */
public interface TrafficReport {

	/**
	 * Running totals since the connection began, not rates.
	 */
	public int getBytesIn();

	public int getBytesOut();
}
