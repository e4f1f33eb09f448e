package net.syralia.edp.server;

import java.util.LinkedList;

import net.syralia.util.log.Log;

/**
 * A facility exchanging whole messages with the device in DATA frames: the DDI facility (the
 * device display's messages) and the loopback facility (the device sends back what it gets).
 */
public class ByteMessageFacility extends FacilityBase implements DDIFacility, LoopBackFacility {

	static final int DATA = 1;

	private FacilityMessageListener listener;
	private LinkedList messages = new LinkedList();

	public void setMessageListener(FacilityMessageListener listener) {
		synchronized (lock) {
			this.listener = listener;
		}
		// listenerSet runs outside the lock, and only for a non-null listener.
		if (listener != null) {
			listenerSet();
		}
	}

	public void write(byte[] message) {
		sendOrFail(DATA, message);
	}

	public byte[] read() {
		synchronized (lock) {
			// Oldest message first; null when the queue is empty.
			return messages.isEmpty() ? null : (byte[])messages.removeFirst();
		}
	}

	public boolean messageAvailable() {
		synchronized (lock) {
			return !messages.isEmpty();
		}
	}

	/**
	 * Frames other than DATA are logged and dropped. A message is queued under the lock before the
	 * listener event is posted.
	 */
	protected void received(int op, byte[] data) {
		if (op != DATA) {
			Log.log(this, "Invalid frame " + op + " from " + getConnection().getDeviceID() + ".", 4, 512);
			return;
		}
		synchronized (lock) {
			messages.add(data);
		}
		post(new Event() {
			protected Object listener() {
				return listener;
			}

			protected void fire(Object l) {
				((FacilityMessageListener)l).messageReceived(ByteMessageFacility.this);
			}
		});
	}
}
