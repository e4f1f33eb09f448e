package net.syralia.edp.server;

import java.io.IOException;

import net.syralia.edp.common.WriteException;
import net.syralia.util.log.Log;

/**
 * The PIO facility. Pins are the bits 0-7 of a byte. Frames: WRITE (values, mask) and READ
 * (mask) to the device; READ_REPLY (values) and ALERT (values of the pins after a change) from it.
 */
public class PIOImpl extends FacilityBase implements PIO {

	static final int WRITE = 1;
	static final int READ = 2;
	static final int READ_REPLY = 3;
	static final int ALERT = 4;

	/** How long readPins waits for the device, in ms. */
	static final long TIMEOUT = 10000;

	private PIOPinChangeAlertListener listener;
	/**
	 * readLock serialises readPins, so only one READ waits on the single reply slot at a time.
	 */
	private Object readLock = new Object();
	private Integer reply;

	public void setPIOPinChangeAlertListener(PIOPinChangeAlertListener listener) {
		synchronized (lock) {
			this.listener = listener;
		}
		if (listener != null) {
			listenerSet();
		}
	}

	public void writePins(boolean[] values, boolean[] mask) {
		sendOrFail(WRITE, new byte[] {toByte(values), toByte(mask)});
	}

	/**
	 * @throws WriteException if the device does not answer in time.
	 */
	public boolean[] readPins(boolean[] mask) {
		int values;
		synchronized (readLock) {
			synchronized (lock) {
				// The reply is cleared before sending, so an earlier reply is not taken as the
				// answer to this request.
				reply = null;
			}
			sendOrFail(READ, new byte[] {toByte(mask)});
			// The deadline is fixed once, and each wait uses the time left, so extra wakeups do
			// not extend the 10 s limit.
			long end = System.currentTimeMillis() + TIMEOUT;
			synchronized (lock) {
				while (reply == null) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						throw new WriteException(new IOException("No PIO reply from device " + getConnection().getDeviceID()));
					}
					try {
						lock.wait(left);
					} catch (InterruptedException e) {
						throw new WriteException(new IOException(e.toString()));
					}
				}
				values = reply.intValue();
			}
		}
		boolean[] pins = new boolean[8];
		for (int i = 0; i < 8; i++) {
			// Pins outside the mask are false whatever the device reports; e.g. mask {true, false}
			// with values 0x03 gives pin 0 true and pin 1 false.
			pins[i] = (i < mask.length && mask[i]) && (values & (1 << i)) != 0;
		}
		return pins;
	}

	protected void received(int op, byte[] data) {
		// Frames with no data, or with an operation other than READ_REPLY or ALERT, are logged and
		// dropped.
		if (data.length < 1 || (op != READ_REPLY && op != ALERT)) {
			Log.log(this, "Invalid PIO frame " + op + " from " + getConnection().getDeviceID() + ".", 4, 512);
			return;
		}
		if (op == READ_REPLY) {
			synchronized (lock) {
				// The & 0xff makes the byte 0x80 give 128 rather than -128; notifyAll wakes the
				// waiting readPins.
				reply = new Integer(data[0] & 0xff);
				lock.notifyAll();
			}
			return;
		}
		post(new Event() {
			protected Object listener() {
				return listener;
			}

			protected void fire(Object l) {
				((PIOPinChangeAlertListener)l).pinChanged(PIOImpl.this);
			}
		});
	}

	private static byte toByte(boolean[] pins) {
		int b = 0;
		// Only the first eight entries count, and pin i is bit i; e.g. {true, false, true} gives
		// 0x05.
		for (int i = 0; i < pins.length && i < 8; i++) {
			if (pins[i]) {
				b |= 1 << i;
			}
		}
		return (byte)b;
	}
}
