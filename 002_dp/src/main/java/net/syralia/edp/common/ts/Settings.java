package net.syralia.edp.common.ts;

import net.syralia.util.comm.DataBits;
import net.syralia.util.comm.FlowControl;
import net.syralia.util.comm.Parity;
import net.syralia.util.comm.StopBits;

/**
 * The line settings of a serial port. A setting that is 0 (speed) or null
 * (the others) is not specified.
 */
public class Settings {

	/**
	 * 0 means not specified; the object fields use null instead.
	 */
	private int speed;
	private DataBits dataBits;
	private StopBits stopBits;
	private Parity parity;
	private FlowControl flowControl;

	/**
	 * Private, so instances come only from createDefault or createUnspecified.
	 */
	private Settings() {
	}

	/** 9600 bit/s, 8 data bits, 1 stop bit, no parity (0), no flow control (0). */
	public static Settings createDefault() {
		Settings settings = new Settings();
		settings.speed = 9600;
		// Each call makes new value objects, so no two default Settings share them.
		settings.dataBits = new DataBits(8);
		settings.stopBits = new StopBits(1);
		settings.parity = new Parity(0);
		settings.flowControl = new FlowControl(0);
		return settings;
	}

	/** Settings with nothing specified. */
	public static Settings createUnspecified() {
		return new Settings();
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public DataBits getDataBits() {
		return dataBits;
	}

	public void setDataBits(DataBits dataBits) {
		this.dataBits = dataBits;
	}

	public StopBits getStopBits() {
		return stopBits;
	}

	public void setStopBits(StopBits stopBits) {
		this.stopBits = stopBits;
	}

	public Parity getParity() {
		return parity;
	}

	public void setParity(Parity parity) {
		this.parity = parity;
	}

	public FlowControl getFlowControl() {
		return flowControl;
	}

	public void setFlowControl(FlowControl flowControl) {
		this.flowControl = flowControl;
	}
}
