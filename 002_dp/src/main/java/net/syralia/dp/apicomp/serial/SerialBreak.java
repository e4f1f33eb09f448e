package net.syralia.dp.apicomp.serial;

import net.syralia.dp.api.TSBreak;
import net.syralia.edp.common.ts.Break;

/**
 * An implementation of {@link net.syralia.dp.api.TSBreak TSBreak}.
 *
 * @see net.syralia.edp.common.ts.Break
 */
public class SerialBreak
  implements TSBreak {

  /**
   * Every accessor delegates to this object. After setBreak(null), each getter and setter throws
   * NullPointerException.
   */
  private Break tsBreak;

  /**
   * Constructs an instance of this class using
   * a zero-argument constructor.
   */
  public SerialBreak() {
    // A no-argument Break supplies the default level and multiplier.
    setBreak(new Break());
  } //end constructor

  /**
   * Constructs an instance of this class with the
   * specified <code>level</code> and <code>multiplier</code>
   * values for the break.
   *
   * @param level If set to <strong>true</strong>, the 
   *        break signal on the TS Channel is a mark (continuous
   *        signal). Otherwise, it is set to <strong>false</strong>
   *        and the break is a space (series of signal bursts).
   * @param mult see the javadoc for 
   *        {@link net.syralia.edp.common.ts.Break 
   *        Break}.
   * @see net.syralia.edp.common.ts.Break
   */
  public SerialBreak(final boolean level, final byte mult) {
    // The level and multiplier are passed to Break without checking them here.
    setBreak(new Break(level,mult));
  } //end constructor

  /**
   * Specifies the break for this instance of the Settings
   * class.
   *
   * @param tsBreak the break to set.
   */
  protected void setBreak(final Break tsBreak) {
    // Replaces the held Break outright; nothing from the previous one is kept.
    this.tsBreak = tsBreak;
  } //end method

  /**
   * If this method returns <strong>true</strong>, then 
   * the break signal on the TS Channel is a mark (continuous
   * signal). Otherwise, it is <strong>false</strong> and 
   * the break is a space (series of signal bursts).
   *
   * @return <strong>true</strong> if the break signal 
   *         on the TS Channel is a mark (continuous
   *         signal). Otherwise, it is <strong>false</strong> 
   *         and the break is a space (series of signal bursts).
   */
  public boolean getLevel() {
    // Reads through to the held Break on each call; nothing is cached.
    return tsBreak.getLevel();
  } //end get method

  /**
   * Set the level of the break. If the value 
   * of <code>level</code> is <strong>true</strong>, 
   * the break signal on the TS Channel is a mark (continuous
   * signal). Otherwise, it is a space (series of signal 
   * bursts).
   *
   * @param level If set to <strong>true</strong>, the 
   *        break signal on the TS Channel is a mark (continuous
   *        signal). Otherwise, it is set to <strong>false</strong>
   *        and the break is a space (series of signal bursts).
   */
  public void setLevel(final boolean level) {
    // Writes straight through to the held Break.
    tsBreak.setLevel(level);
  } //end set method

  /**
   * Get the multiplier value of the break. If this value 
   * is `1', then the break signal is delivered for the 
   * amount of time of one character. If the value of the 
   * multiplier is 5, for example, then the duration of the 
   * break signal is the equivalent amount of transmit 
   * or receive time of five characters.
   *
   * @return the multiplier of the break.
   */
  public byte getMultiplier() {
    // Reads through to the held Break; a multiplier of 5 means the break lasts as long as five
    // characters.
    return tsBreak.getMultiplier();
  } //end get method

  /**
   * Set the multiplier of the break. If the value 
   * of <code>mult</code> is `0', then there is no
   * break signal on the TS Channel. Otherwise, the
   * break signal is sent for the duration of the break 
   * multiplier value that is based upon the break level 
   * (mark or space burst) and the transmission speed of the 
   * TS Channel. If this value 
   * is `1', then the break signal is delivered for the 
   * amount of time of one character. If the value of the 
   * multiplier is 5, for example, then the duration of the 
   * break signal is the equivalent amount of transmit 
   * or receive time of five characters.
   *
   * @param mult the break multiplier value.
   */
  public void setMultiplier(final byte mult) {
    // The value is passed on unchecked here; 0 means no break is sent.
    tsBreak.setMultiplier(mult);
  } //end set method

} //end class
