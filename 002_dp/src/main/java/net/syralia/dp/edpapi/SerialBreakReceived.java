package net.syralia.dp.edpapi;

import net.syralia.dp.apicomp.serial.SerialBreak;
import net.syralia.edp.common.ts.Break;

/**
 * Wraps a break object received from the device as a SerialBreak.
 */
public class SerialBreakReceived extends SerialBreak
{
	/**
	 * Serial break received from the device.
	 */
	public SerialBreakReceived(Break breakObject)
	{
		setBreak(breakObject);
	}
}
