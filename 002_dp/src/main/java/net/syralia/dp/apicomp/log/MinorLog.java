package net.syralia.dp.apicomp.log;

/**
 * AEI MINOR MESSAGE packets are minor crash log packets.
 * <p>
 * Constructing an instance of this class with a 
 * zero-argument constructor will automatically enable the 
 * DODFILT and DOINVDID flags by default. It also sets the 
 * log flag severity level to MINOR MESSAGE.
 */
public class MinorLog
  extends LogFlagsImpl {

  /**
   * Default constructor. No source object is 
   * associated with instances of this class 
   * created with this constructor.
   */
  public MinorLog() {
    // Passes a null source; source() returns null for this instance.
    this(null);
  } //end constructor

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> value 
   * used as the source of the minor log information 
   * entries.
   *
   * @param src the source of the minor log information 
   *        entries.
   */
  public MinorLog(final Object src) {
    // Severity 4 with no extra flags, so flags() returns 2.
    super(src,4,0);
  } //end constructor

} //end class
