package net.syralia.edp.server;

import java.util.LinkedList;

import net.syralia.edp.common.ts.Break;
import net.syralia.edp.common.ts.Settings;
import net.syralia.edp.common.ts.Signals;
import net.syralia.edp.common.ts.SignalsAlert;
import net.syralia.edp.common.ts.SignalsAlertMask;
import net.syralia.edp.common.ts.SignalsReadReply;
import net.syralia.edp.common.ts.SignalsWriteReply;
import net.syralia.edp.common.ts.SignalsWriteRequest;
import net.syralia.util.comm.DataBits;
import net.syralia.util.comm.FlowControl;
import net.syralia.util.comm.Parity;
import net.syralia.util.comm.StopBits;
import net.syralia.util.log.Log;

/**
 * The transparent serial facility of one device serial port. Settings travel as the speed
 * (4 bytes) and the data bits, stop bits, parity and flow control codes (a byte each, 0xFF not
 * specified); signals as the states of the signals 1 to 9 (a byte each); a break as its level
 * (1 SPACE, 0 MARK) and multiplier.
 */
public class TransparentSerialImpl extends FacilityBase implements TransparentSerial {

	/**
	 * Operation codes of the frames, in both directions.
	 */
	static final int DATA = 1;
	static final int SETTINGS_READ = 2;
	static final int SETTINGS_READ_REPLY = 3;
	static final int SETTINGS_WRITE = 4;
	static final int SETTINGS_WRITE_REPLY = 5;
	static final int SETTINGS_WRITE_FAILED = 6;
	static final int SIGNALS_READ = 7;
	static final int SIGNALS_READ_REPLY = 8;
	static final int SIGNALS_WRITE = 9;
	static final int SIGNALS_WRITE_REPLY = 10;
	static final int SIGNALS_ALERT_MASK = 11;
	static final int SIGNALS_ALERT = 12;
	static final int BREAK = 13;

	private FacilityMessageListener messageListener;
	private SerialPortStatusChangedListener statusListener;
	/**
	 * Received data chunks in order of arrival, each as the array of its frame.
	 */
	private LinkedList data = new LinkedList();
	private boolean tracing;

	public void setMessageListener(FacilityMessageListener listener) {
		synchronized (lock) {
			messageListener = listener;
		}
		if (listener != null) {
			listenerSet();
		}
	}

	public void setStatusListener(SerialPortStatusChangedListener listener) {
		synchronized (lock) {
			statusListener = listener;
		}
		if (listener != null) {
			listenerSet();
		}
	}

	public byte[] read() {
		synchronized (lock) {
			return data.isEmpty() ? null : (byte[])data.removeFirst();
		}
	}

	public void write(byte[] bytes) {
		trace("to", bytes);
		sendOrFail(DATA, bytes);
	}

	public void sendSettingsRead() {
		sendOrFail(SETTINGS_READ, new byte[0]);
	}

	public void sendSettingsWrite(Settings settings) {
		int speed = settings.getSpeed();
		// The speed is sent big-endian; e.g. 115200 is 00 01 C2 00. Each part that is null is sent
		// as 0xFF.
		sendOrFail(SETTINGS_WRITE, new byte[] {(byte)(speed >> 24), (byte)(speed >> 16), (byte)(speed >> 8), (byte)speed,
				code(settings.getDataBits() == null ? -1 : settings.getDataBits().intValue()),
				code(settings.getStopBits() == null ? -1 : settings.getStopBits().intValue()),
				code(settings.getParity() == null ? -1 : settings.getParity().intValue()),
				code(settings.getFlowControl() == null ? -1 : settings.getFlowControl().intValue())});
	}

	public void sendSignalsRead() {
		sendOrFail(SIGNALS_READ, new byte[0]);
	}

	public void sendSignalsWrite(SignalsWriteRequest request) {
		sendOrFail(SIGNALS_WRITE, toBytes(request));
	}

	public void sendSignalsAlertMask(SignalsAlertMask mask) {
		sendOrFail(SIGNALS_ALERT_MASK, toBytes(mask));
	}

	public void sendBreak(Break breakRequest) {
		// A level of true (SPACE) is sent as 1.
		sendOrFail(BREAK, new byte[] {(byte)(breakRequest.getLevel() ? 1 : 0), breakRequest.getMultiplier()});
	}

	public boolean isTracing() {
		synchronized (lock) {
			return tracing;
		}
	}

	public void setTracing(boolean tracing) {
		synchronized (lock) {
			this.tracing = tracing;
		}
	}

	/**
	 * The parameters are final because the anonymous Event reads them later.
	 */
	protected void received(final int op, final byte[] bytes) {
		if (op == DATA) {
			trace("from", bytes);
			// The data is queued before the event is posted, so the listener's read finds it.
			synchronized (lock) {
				data.add(bytes);
			}
			post(new Event() {
				protected Object listener() {
					return messageListener;
				}

				protected void fire(Object l) {
					((FacilityMessageListener)l).messageReceived(TransparentSerialImpl.this);
				}
			});
			return;
		}
		final Object value;
		if (op == SETTINGS_READ_REPLY || op == SETTINGS_WRITE_REPLY || op == SETTINGS_WRITE_FAILED) {
			// Settings frames need at least 8 bytes; any bytes after the eighth are ignored.
			value = bytes.length < 8 ? null : toSettings(bytes);
		} else if (op == SIGNALS_READ_REPLY) {
			value = toSignals(new SignalsReadReply(), bytes);
		} else if (op == SIGNALS_WRITE_REPLY) {
			value = toSignals(new SignalsWriteReply(), bytes);
		} else if (op == SIGNALS_ALERT) {
			value = toSignals(new SignalsAlert(), bytes);
		} else if (op == BREAK && bytes.length == 2) {
			value = new Break(bytes[0] != 0, bytes[1]);
		} else {
			value = null;
		}
		// Unknown operations and frames that do not decode are logged and dropped, and the status
		// listener is not told.
		if (value == null) {
			Log.log(this, "Invalid serial frame " + op + " from " + getConnection().getDeviceID() + ".", 4, 512);
			return;
		}
		post(new Event() {
			protected Object listener() {
				return statusListener;
			}

			protected void fire(Object l) {
				SerialPortStatusChangedListener listener = (SerialPortStatusChangedListener)l;
				switch (op) {
				case SETTINGS_READ_REPLY:
					listener.settingsReadReceived((Settings)value);
					break;
				case SETTINGS_WRITE_REPLY:
					listener.settingsWriteReceived((Settings)value);
					break;
				case SETTINGS_WRITE_FAILED:
					listener.settingsWriteFailed((Settings)value);
					break;
				case SIGNALS_READ_REPLY:
					listener.signalsReadReceived((SignalsReadReply)value);
					break;
				case SIGNALS_WRITE_REPLY:
					listener.signalsWriteReceived((SignalsWriteReply)value);
					break;
				case SIGNALS_ALERT:
					listener.signalsAlertReceived((SignalsAlert)value);
					break;
				// Only BREAK reaches this case, because every other operation has already left
				// with a null value.
				default:
					listener.breakReceived((Break)value);
				}
			}
		});
	}

	private static byte code(int value) {
		// A negative value, meaning not specified, becomes 0xFF.
		return (byte)(value < 0 ? 0xff : value);
	}

	private static Settings toSettings(byte[] b) {
		Settings s = Settings.createUnspecified();
		// Each byte is masked before shifting to stop sign extension; e.g. 00 01 C2 00 gives
		// 115200.
		s.setSpeed((b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff));
		// The cast is needed because b[4] is a signed byte; compared with the int 0xff it would
		// never be equal.
		if (b[4] != (byte)0xff) {
			s.setDataBits(new DataBits(b[4]));
		}
		if (b[5] != (byte)0xff) {
			s.setStopBits(new StopBits(b[5]));
		}
		if (b[6] != (byte)0xff) {
			s.setParity(new Parity(b[6]));
		}
		if (b[7] != (byte)0xff) {
			s.setFlowControl(new FlowControl(b[7]));
		}
		return s;
	}

	private static byte[] toBytes(Signals signals) {
		byte[] b = new byte[9];
		for (int i = 0; i < 9; i++) {
			// Signals are numbered 1 to 9 and stored at indexes 0 to 8.
			b[i] = signals.get(i + 1);
		}
		return b;
	}

	/** Returns null if the states are not 9 valid ones. */
	private static Signals toSignals(Signals signals, byte[] b) {
		if (b.length != 9) {
			return null;
		}
		// An IllegalArgumentException from set turns an invalid state into null, so the frame is
		// logged and dropped.
		try {
			for (int i = 0; i < 9; i++) {
				signals.set(i + 1, b[i]);
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return signals;
	}

	private void trace(String direction, byte[] bytes) {
		if (isTracing()) {
			// new String decodes the bytes with the platform's default charset.
			Log.log(this, "Serial data " + direction + " " + getConnection().getDeviceID() + ": " + new String(bytes), 2, 512);
		}
	}
}
