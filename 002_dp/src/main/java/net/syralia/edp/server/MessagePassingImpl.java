package net.syralia.edp.server;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySettingsException;
import net.syralia.edp.common.message.Message;
import net.syralia.util.log.Log;

/**
 * The message passing facility. A message frame is the message passing scheme of the message
 * (1 byte) and the message protected with it; the discovery scheme does not apply. A received
 * message carries the parameters "secure" (its scheme), "appEnforced" and "keySize".
 */
public class MessagePassingImpl extends FacilityBase implements MessagePassing {

	/**
	 * MESSAGE is the only operation this facility sends or accepts.
	 */
	static final int MESSAGE = 1;

	private DeviceMessageListener listener;
	private LinkedList messages = new LinkedList();

	public void setMessageListener(DeviceMessageListener listener) {
		synchronized (lock) {
			this.listener = listener;
		}
		// listenerSet is called only for a non-null listener, and outside the lock.
		if (listener != null) {
			listenerSet();
		}
	}

	public void write(byte[] message) {
		writeMessage(getConnection().getMessagePassingScheme(), message);
	}

	public void write(byte[] message, SecuritySchemeSettings settings) throws SecuritySettingsException {
		int scheme = settings.getMessagePassingScheme();
		if (!EDPSecurity.isScheme(scheme)) {
			throw new SecuritySettingsException("Unknown message passing scheme " + scheme + ".");
		}
		// Scheme 0 needs no key; any other scheme is refused before sending if the connection has
		// no key.
		if (scheme != 0 && getConnection().getKey() == null) {
			throw new SecuritySettingsException("No key for device " + getConnection().getDeviceID() + ".");
		}
		writeMessage(scheme, message);
	}

	private void writeMessage(int scheme, byte[] message) {
		// The frame is the scheme byte followed by the message protected with that scheme.
		byte[] data = EDPSecurity.concat(new byte[] {(byte)scheme},
				EDPSecurity.protect(scheme, getConnection().getKey(), message));
		sendOrFail(MESSAGE, data);
	}

	/**
	 * Per the class comment, the discovery scheme does not apply to these frames.
	 */
	protected boolean isProtected() {
		return false;
	}

	public Message readMessage() {
		synchronized (lock) {
			return messages.isEmpty() ? null : (Message)messages.removeFirst();
		}
	}

	protected void received(int op, byte[] data) {
		if (op != MESSAGE || data.length < 1) {
			Log.log(this, "Invalid message passing frame " + op + " from " + getConnection().getDeviceID() + ".", 4, 512);
			return;
		}
		byte[] body = new byte[data.length - 1];
		System.arraycopy(data, 1, body, 0, body.length);
		int scheme = data[0];
		// Any failure to unprotect drops the message with a log entry, so only messages that
		// unprotect are queued.
		try {
			body = EDPSecurity.unprotect(scheme, getConnection().getKey(), body);
		} catch (Exception e) {
			Log.log(this, "Message from " + getConnection().getDeviceID() + " dropped: " + e.getMessage(), 4, 512);
			return;
		}
		Map parameters = new HashMap();
		parameters.put("secure", new Byte((byte)scheme));
		parameters.put("appEnforced", Boolean.valueOf(getConnection().isApplicationEnforced()));
		// keySize is KEY_SIZE for scheme 1 and 0 for every other scheme.
		parameters.put("keySize", new Byte(scheme == 1 ? EDPSecurity.KEY_SIZE : 0));
		// The message is queued before the event is posted, so the listener's readMessage finds
		// it.
		synchronized (lock) {
			messages.add(new Message(body, parameters));
		}
		post(new Event() {
			protected Object listener() {
				return listener;
			}

			protected void fire(Object l) {
				((DeviceMessageListener)l).messageReceived(MessagePassingImpl.this);
			}
		});
	}
}
