package net.syralia.dp.apicomp.serial;

import net.syralia.dp.api.TSSettings;
import net.syralia.edp.common.ts.Settings;
import net.syralia.util.comm.DataBits;
import net.syralia.util.comm.FlowControl;
import net.syralia.util.comm.Parity;
import net.syralia.util.comm.StopBits;

/**
 * An implementation of {@link net.syralia.dp.api.TSSettings TSSettings}.
 *
 * @see net.syralia.edp.common.ts.Settings
 */
public class SerialSettings
  implements TSSettings {

  /**
   * Every accessor delegates to this object. It must be set before use, or calls throw
   * NullPointerException.
   */
  private Settings settings;

  /**
   * Constructs an instance of this class using
   * a zero-argument constructor.
   */
  public SerialSettings() {
    // Starts from Settings.createDefault(), so values that have not been set keep those defaults.
    setSettings(Settings.createDefault());
  } //end constructor

  /**
   * Because this instance encapsulates {@link 
   * net.syralia.edp.common.ts.Settings Settings},
   * this method is used to set the value of that internal 
   * Settings instance.
   *
   * @param settings the settings to set for 
   *        this serial Settings instance.
   */
  protected void setSettings(final Settings settings) {
    // Replaces the wrapped Settings. Later getters read from the new object.
    this.settings = settings;
  } //end method

  /**
   * Set the speed of transmission in bits per second (bps).
   *
   * @param speed the transmission speed.
   */
  public void setSpeed(final int speed) {
    // Stored in bits per second as given, with no check here.
    this.settings.setSpeed(speed);
  } //end set method

  /**
   * Returns the speed of transmission in bits per second (bps).
   *
   * @return the transmission speed.
   */
  public int getSpeed() {
    return this.settings.getSpeed();
  } //end get method

  /**
   * Set the number of data bits per character.
   *
   * @param numBits the number of data bits used for 
   *        transmission of data per character.
   */
  public void setDataBits(final int numBits) {
    // The int is wrapped in DataBits, so any check on its value happens in that class.
    this.settings.setDataBits(new DataBits(numBits));
  } //end set method

  /**
   * Returns the number of data bits per character.
   *
   * @return the number of data bits used for 
   *         transmission of data per character.
   */
  public int getDataBits() {
    // Returns the int held by the stored DataBits, so it round-trips the value from setDataBits.
    return this.settings.getDataBits().intValue();
  } //end get method

  /**
   * Set the number of stop bits for communication.
   *
   * @param numBits the number of stop bits used for 
   *        transmission of data per character.
   */
  public void setStopBits(final int numBits) {
    // The int is wrapped in StopBits, so any check on its value happens in that class.
    this.settings.setStopBits(new StopBits(numBits));
  } //end set method

  /**
   * Returns the number of stop bits for communication.
   *
   * @return the number of stop bits used for 
   *         transmission of data per character.
   */
  public int getStopBits() {
    // Returns the int held by the stored StopBits.
    return this.settings.getStopBits().intValue();
  } //end get method

  /**
   * Set the parity type for serial communication.
   *
   * @param type The parity type for communication.
   */
  public void setParity(final int type) {
    // The int is wrapped in Parity, so any check on its value happens in that class.
    this.settings.setParity(new Parity(type));
  } //end set method

  /**
   * Returns the parity type for serial communication.
   *
   * @return The parity type for communication.
   */
  public int getParity() {
    // Returns the int held by the stored Parity.
    return this.settings.getParity().intValue();
  } //end get method

  /**
   * Set the flow control type for serial communication.
   *
   * @param type the flow control type for serial communication.
   */
  public void setFlowControl(final int type) {
    // The int is wrapped in FlowControl, so any check on its value happens in that class.
    this.settings.setFlowControl(new FlowControl(type));
  } //end set method

  /**
   * Returns the flow control type for serial communication.
   *
   * @return the flow control type for serial communication.
   */
  public int getFlowControl() {
    // Returns the int held by the stored FlowControl.
    return this.settings.getFlowControl().intValue();
  } //end get method

} //end class
