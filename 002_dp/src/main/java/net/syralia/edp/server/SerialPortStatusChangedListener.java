package net.syralia.edp.server;

import net.syralia.edp.common.ts.Break;
import net.syralia.edp.common.ts.Settings;
import net.syralia.edp.common.ts.SignalsAlert;
import net.syralia.edp.common.ts.SignalsReadReply;
import net.syralia.edp.common.ts.SignalsWriteReply;

/**
 * Told about the replies and alerts of a device serial port.
 */
public interface SerialPortStatusChangedListener {

	/**
	 * Each method receives the value decoded from the device's frame; frames that do not decode
	 * are never passed on.
	 */
	public void settingsReadReceived(Settings settings);

	public void settingsWriteReceived(Settings settings);

	public void settingsWriteFailed(Settings settings);

	public void signalsReadReceived(SignalsReadReply reply);

	public void signalsWriteReceived(SignalsWriteReply reply);

	public void breakReceived(Break breakReceived);

	public void signalsAlertReceived(SignalsAlert alert);
}
