package net.syralia.edp.common.ts;

/**
 * A break on a serial port: its level (true SPACE, false MARK) and its
 * length as a multiplier of the base break time.
 */
public class Break {

	private boolean level;
	/**
	 * A signed byte, so the longest break is 127 times the base time.
	 */
	private byte multiplier;

	/** A SPACE break of length 1. */
	public Break() {
		this(true, (byte)1);
	}

	public Break(boolean level, byte multiplier) {
		this.level = level;
		this.multiplier = multiplier;
	}

	public boolean getLevel() {
		return level;
	}

	public void setLevel(boolean level) {
		this.level = level;
	}

	public byte getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(byte multiplier) {
		this.multiplier = multiplier;
	}
}
