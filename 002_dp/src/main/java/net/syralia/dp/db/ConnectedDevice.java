/*
 * Contract for a device exposing its ID and a settable connected flag.
 */
package net.syralia.dp.db;

public interface ConnectedDevice {
	public String getDeviceID();

	public boolean isConnected();
	public void setConnected(boolean newState);
}
