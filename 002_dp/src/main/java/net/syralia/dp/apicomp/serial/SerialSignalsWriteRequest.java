package net.syralia.dp.apicomp.serial;

/**
 * A special case of the {@link net.syralia.dp.apicomp.serial.SerialSignals 
 * SerialSignals} implementation, which represents a mask of 
 * signals that will be set for the signals on a serial TS request to write signals.
 */
public class SerialSignalsWriteRequest
  extends SerialSignals {

  /**
   * Set the specified TS Signal value for the specified 
   * signal ID.
   * 
   * @param signal the TS Signal to set.
   * @param value the value of the signal.
   * @see net.syralia.edp.common.ts.Signals
   */
  protected void set(final int signal, final byte value) {
    // Only IllegalArgumentException is caught; others propagate.
    try {
      // Validation happens in the plain Signals built by SerialSignals, which starts filled with
      // 0x20.
      super.set(signal,value);
    } catch (IllegalArgumentException ex) {
      // The new exception lists 0x00, 0x01 and 0x20 as accepted. The caught exception is not
      // attached as its cause.
      throw new IllegalArgumentException(
        "Unable to set the signal "+signal+" with the specified value of "+
        value+". Acceptable values are "+
        "0x00, 0x01, 0x20.");
    }
  } //end set method

} //end class
