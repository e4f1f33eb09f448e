package net.syralia.dp.apicomp.log;

import net.syralia.dp.api.LogFlags;

/**
 * An implementation of {@link net.syralia.dp.api.LogFlags LogFlags}.
 */
public abstract class LogFlagsImpl
  implements LogFlags {

  /** The source object. */
  protected Object source;

  /** The log flags. */
  protected int flags;

  /** The SID. */
  protected String sid = "";

  /** The DID. */
  protected String did = "";

  /** The severity level. */
  protected int severity;

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> source object and 
   * <code>sev</code> severity and <code>fl</code> flags values.
   *
   * @param src the source object used to initialize 
   *        this class.
   * @param sev the log severity level.
   * @param fl the log flags.
   */
  public LogFlagsImpl(final Object src, final int sev, final int fl) {
    // The source may be null, because every no-argument subclass constructor passes null. It is
    // stored as given.
    this.source = src;
    // The severity is stored unchecked. The subclasses use 1, 2, 4 and 8.
    this.severity = sev;
    // the default flag (2) is always added to the given flags
    this.flags = fl + 2;
  } //end constructor

  /**
   * Gets the SID (System ID) parameter of the log configuration.
   *
   * @return the SID parameter.
   */
  public String sid() {
    // Starts as the empty string and stays that way until setSID is called. It is never null
    // unless null is passed to setSID.
    return this.sid;
  } //end get method

  /**
   * Sets the SID (System ID) parameter.
   *
   * @param sid the SID.
   */
  public void setSID(final String sid) {
    // Any value is accepted, including null.
    this.sid = sid;
  } //end set method

  /**
   * Gets the DID (Device ID) parameter of the log configuration.
   *
   * @return the DID parameter.
   */
  public String did() {
    // Starts as the empty string and stays that way until setDID is called.
    return this.did;
  } //end get method

  /**
   * Sets the DID (Device ID) parameter.
   *
   * @param did the DID.
   */
  public void setDID(final String did) {
    // Any value is accepted, including null.
    this.did = did;
  } //end set method

  /**
   * Gets the log entry flags.
   * 
   * @return the log entry flags.
   */
  public int flags() {
    // Holds the subclass flags plus 2. For example, StatLog passes 32768 and this returns 32770.
    return this.flags;
  } //end get method

  /**
   * Get the source of the log information entry.
   *
   * @return the source of the log information entry.
   */
  public Object source() {
    return this.source;
  } //end get method

  /**
   * Get the severity level of the log information entry.
   *
   * @return the severity level of the log information entry.
   */
  public int severity() {
    return this.severity;
  } //end get method

} //end class
