package com.pelviza.dms;

/**
 * Told when a SoftDevice stored its cached data: kind 1 settings, 0 state.
 */
public interface SoftDeviceChangeListener {

	/**
	 * Called after each store, with kind telling which cache changed.
	 */
	public void softDeviceChanged(SoftDevice softDevice, int kind);
}
