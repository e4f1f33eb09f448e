package net.syralia.edp.server;

import net.syralia.edp.common.ts.Break;
import net.syralia.edp.common.ts.Settings;
import net.syralia.edp.common.ts.SignalsAlertMask;
import net.syralia.edp.common.ts.SignalsWriteRequest;

/**
 * The transparent serial facility of one device serial port. Replies to the
 * send requests reach the status listener.
 */
public interface TransparentSerial extends Facility {

	/**
	 * The message listener is told when serial data arrives; read then returns that data.
	 */
	public void setMessageListener(FacilityMessageListener listener);

	/**
	 * The status listener receives the replies and alerts decoded from the device.
	 */
	public void setStatusListener(SerialPortStatusChangedListener listener);

	/** Returns the next data received, or null if there is none. */
	public byte[] read();

	/**
	 * The data is sent unchanged as a single DATA frame.
	 */
	public void write(byte[] data);

	public void sendSettingsRead();

	public void sendSettingsWrite(Settings settings);

	public void sendSignalsRead();

	public void sendSignalsWrite(SignalsWriteRequest request);

	public void sendSignalsAlertMask(SignalsAlertMask mask);

	public void sendBreak(Break breakRequest);

	public boolean isTracing();

	public void setTracing(boolean tracing);
}
