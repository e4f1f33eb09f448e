package net.syralia.dp.apicomp.serial;

import net.syralia.edp.common.ts.SignalsAlertMask;

/**
 * A special case of the {@link net.syralia.dp.apicomp.serial.SerialSignals 
 * SerialSignals} implementation, which represents a mask of 
 * signals that will be affected by a serial alert change.
 *
 * @see net.syralia.edp.common.ts.SignalsAlertMask
 */
public class SerialSignalsAlertMask
  extends SerialSignals {

  /**
   * Constructs an instance of this class using
   * a zero-argument constructor.
   */
  public SerialSignalsAlertMask() {
    // The superclass constructor builds a plain Signals and fills it with 0x20.
    super();
    // Swaps in a SignalsAlertMask, so the 0x20 fill from super() does not apply to the mask. It
    // starts with whatever SignalsAlertMask sets.
    super.setSignals(new SignalsAlertMask());
  } //end constructor

  /**
   * Set the specified TS Signal value for the specified 
   * signal ID.
   * 
   * @param signal the TS Signal to set.
   * @param value the value of the signal.
   * @see net.syralia.edp.common.ts.SignalsAlertMask
   */
  protected void set(final int signal, final byte value) {
    // Only IllegalArgumentException is caught. Other exceptions pass through unchanged.
    try {
      // The check itself happens in SignalsAlertMask, not in this class.
      super.set(signal,value);
    } catch (IllegalArgumentException ex) {
      // The new exception names the signal id, the value and the mask's accepted values. It does
      // not keep the caught exception as its cause.
      throw new IllegalArgumentException(
        "Unable to set the signal "+signal+" with the specified value of "+
        value+". Acceptable values are "+
        " 0x00, 0x01, 0x40. 0x41");
    }
  } //end set method

} //end class
