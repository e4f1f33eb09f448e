package net.syralia.dp.apicomp.serial;

import net.syralia.dp.api.TSSignals;
import net.syralia.edp.common.ts.Signals;

/**
 * An implementation of {@link net.syralia.dp.api.TSSignals TSSignals}.
 *
 * @see net.syralia.edp.common.ts.Signals
 */
public class SerialSignals
  implements TSSignals {

  /**
   * Signal ids used here are CD 1, DTR 4, DSR 6, RTS 7, CTS 8 and RI 9. All reads and writes go
   * through this object.
   */
  private Signals signals;

  /**
   * Constructs an instance of this class using
   * a zero-argument constructor.
   */
  public SerialSignals() {
    // The Signals object must exist before setAll is called on the next line.
    setSignals(new Signals());
    // Fills every signal with 0x20 before any per-signal setter is used. SerialSignalsWriteRequest
    // lists 0x20 among its accepted values.
    signals.setAll((byte)0x20);
  } //end constructor

  /**
   * Specifies the signals for this instance of the 
   * class.
   *
   * @param signals the signals to set for this instance.
   */
  protected void setSignals(final Signals signals) {
    // Replaces the held Signals outright, dropping any values set on the previous one.
    this.signals = signals;
  } //end method

  /** Set the Carrier Detect (CD) signal. The value of 
   * the signal strength can be specified as one of the 
   * following values:
   * <p>
   * <ul>
   *  <li>0x0: Weak signal strength.</li>
   *  <li>0x1: Strong signal strength.</li>
   * </ul>
   * 
   * @param value the Carrier Detect (CD) signal 
   *        strength.
   * @throws IllegalArgumentException If the value of 
   *          the signal is not 0x1 or 0x0.
   */
  public void setCarrierDetect(final byte value) {
    // Goes through set, so a subclass override also applies to CD.
    this.set(1,value);
  } //end set method

  /** Returns the Carrier Detect (CD) signal. The value of 
   * the signal strength will only be one of the 
   * following values:
   * <p>
   * <ul>
   *  <li>0x0: Weak signal strength.</li>
   *  <li>0x1: Strong signal strength.</li>
   * </ul>
   * 
   * @return the Carrier Detect (CD) signal 
   *         strength.
   */
  public byte getCarrierDetect() {
    // Reads signal id 1 directly, bypassing any override of set.
    return this.signals.get(1);
  } //end get method

  /** Set the TS Data Terminal Ready (DTR) signal. 
   *  The value of the signal can be set to the following 
   *  values:
   * <p>
   * <ul>
   *   <li>0x0: Not ready for data transmission.</li>
   *   <li>0x1: Data terminal ready for data transmission.</li>
   * </ul>
   * 
   * @param value the Data Terminal Ready (DTR) signal.
   * @throws IllegalArgumentException If the value of the signal
   *         is not a valid signal state.
   */
  public void setDataTerminalReady(final byte value) {
    // Goes through set with DTR id 4.
    this.set(4,value);
  } //end set method

  /** Returns the TS Data Terminal Ready (DTR) signal. 
   *  The possible value of the signal include:
   * <p>
   * <ul>
   *   <li>0x0: Not ready for data transmission.</li>
   *   <li>0x1: Data terminal ready for data transmission.</li>
   * </ul>
   * 
   * @return the Data Terminal Ready (DTR) signal.
   */
  public byte getDataTerminalReady() {
    // Reads signal id 4 directly.
    return this.signals.get(4);
  } //end get method

  /** Set the TS Data Set Ready (DSR) signal. 
   *  The value of the signal can be set to the following 
   *  values:
   * <p>
   * <ul>
   *   <li>0x0: Not ready for data transmission.</li>
   *   <li>0x1: Data set ready for data transmission.</li>
   * </ul>
   * 
   * @param value the Data Set Ready (DSR) signal.
   * @throws IllegalArgumentException If the value of the signal
   *         is not a valid signal state.
   */
  public void setDataSetReady(final byte value) {
    // Goes through set with DSR id 6.
    this.set(6,value);
  } //end set method

  /** Returns the TS Data Set Ready (DSR) signal. 
   *  The possible value of the signal include:
   * <p>
   * <ul>
   *   <li>0x0: Not ready for data transmission.</li>
   *   <li>0x1: Data set ready for data transmission.</li>
   * </ul>
   * 
   * @return the Data Set Ready (DSR) signal.
   */
  public byte getDataSetReady() {
    // Reads signal id 6 directly.
    return this.signals.get(6);
  } //end get method

  /** Set the TS Request To Send (RTS) signal. 
   *  The value of the signal can be set to the following 
   *  values:
   * <p>
   * <ul>
   *   <li>0x0: Not requesting to send data.</li>
   *   <li>0x1: Requesting to send data.</li>
   * </ul>
   * 
   * @param value the Request To Send (RTS) signal.
   * @throws IllegalArgumentException If the value of the signal
   *         is not a valid signal state.
   */
  public void setRequestToSend(final byte value) {
    // Goes through set with RTS id 7.
    this.set(7,value);
  } //end set method

  /** Returns the TS Request To Send (RTS) signal. 
   *  The possible value of the signal include:
   * <p>
   * <ul>
   *   <li>0x0: Not requesting to send data.</li>
   *   <li>0x1: Requesting to send data.</li>
   * </ul>
   * 
   * @return the Request To Send (RTS) signal.
   */
  public byte getRequestToSend() {
    // Reads signal id 7 directly.
    return this.signals.get(7);
  } //end get method

  /** Set the TS Clear To Send (CTS) signal. 
   *  The value of the signal can be set to the following 
   *  values:
   * <p>
   * <ul>
   *   <li>0x0: CTS transmission state is off.</li>
   *   <li>0x1: CTS transmission state is on.</li>
   * </ul>
   * 
   * @param value the Clear To Send (CTS) signal.
   * @throws IllegalArgumentException If the value of the signal
   *         is not a valid signal state.
   */
  public void setClearToSend(final byte value) {
    // Goes through set with CTS id 8.
    this.set(8,value);
  } //end set method

  /** Returns the TS Clear To Send (CTS) signal. 
   *  This value will be:
   * <p>
   * <ul>
   *   <li>0x0: CTS transmission state is off.</li>
   *   <li>0x1: CTS transmission state is on.</li>
   * </ul>
   * 
   * @return the Clear To Send (CTS) signal.
   */
  public byte getClearToSend() {
    // Reads signal id 8 directly.
    return this.signals.get(8);
  } //end get method

  /** Set the TS Ring Indicator (RI) signal. 
   *  The value of the signal can be set to:
   * <p>
   * <ul>
   *   <li>0x0: RI signal is off (phone on hook).</li>
   *   <li>0x1: RI signal is on (phone off hook).</li>
   * </ul>
   * 
   * @param value the Ring Indicator (RI) signal.
   * @throws IllegalArgumentException If the value of the signal
   *         is not a valid signal state.
   */
  public void setRingIndicator(final byte value) {
    // Goes through set with RI id 9.
    this.set(9,value);
  } //end set method

  /** Returns the TS Ring Indicator (RI) signal. 
   *  This value will be set to:
   * <p>
   * <ul>
   *   <li>0x0: RI signal is off (phone on hook).</li>
   *   <li>0x1: RI signal is on (phone off hook).</li>
   * </ul>
   * 
   * @return the Ring Indicator (RI) signal.
   */
  public byte getRingIndicator() {
    // Reads signal id 9 directly.
    return this.signals.get(9);
  } //end get method


  /**
   * Set the specified TS Signal value for the specified 
   * signal ID.
   * 
   * @param signal the TS Signal to set.
   * @param value the value of the signal.
   * @see net.syralia.edp.common.ts.Signals
   */
  protected void set(final int signal, final byte value) {
    // Every named setter goes through here. Subclasses override it to replace the error message.
    this.signals.set(signal,value);
  } //end set method

}
