package net.syralia.edp.server;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.syralia.util.log.Log;

/**
 * The configuration facility. Frames: WRITE_FS (image) and READ_FS to the device; WRITE_REPLY
 * (status, 4 bytes) and READ_REPLY (status, 4 bytes, then the image) from it. The listener is
 * told of each reply.
 */
public class ConfigurationImpl extends FacilityBase implements Configuration {

	static final int WRITE_FS = 1;
	static final int WRITE_REPLY = 2;
	static final int READ_FS = 3;
	static final int READ_REPLY = 4;

	private FacilityMessageListener listener;
	private int status;
	private byte[] image;

	public void setMessageListener(FacilityMessageListener listener) {
		synchronized (lock) {
			this.listener = listener;
		}
		if (listener != null) {
			listenerSet();
		}
	}

	public int getStatus() {
		synchronized (lock) {
			return status;
		}
	}

	public void writeFileSystem(byte[] image) {
		sendOrFail(WRITE_FS, image);
	}

	public void readFileSystem() {
		// READ_FS carries no data.
		sendOrFail(READ_FS, new byte[0]);
	}

	public byte[] getImage() {
		synchronized (lock) {
			return image;
		}
	}

	protected void received(int op, byte[] data) {
		// Every reply must hold at least the 4-byte status; shorter frames and other ops are
		// logged and dropped.
		if ((op != WRITE_REPLY && op != READ_REPLY) || data.length < 4) {
			Log.log(this, "Invalid configuration frame " + op + " from " + getConnection().getDeviceID() + ".", 4, 512);
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			synchronized (lock) {
				// Big-endian: bytes 00 00 00 05 give status 5.
				status = in.readInt();
				if (op == READ_REPLY) {
					// The image is the rest of the frame: a 104-byte READ_REPLY gives a 100-byte
					// image. A WRITE_REPLY leaves the last image unchanged.
					image = new byte[data.length - 4];
					in.readFully(image);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
		post(new Event() {
			protected Object listener() {
				return listener;
			}

			protected void fire(Object l) {
				((FacilityMessageListener)l).messageReceived(ConfigurationImpl.this);
			}
		});
	}
}
