package net.syralia.dp.apicomp.log;

/**
 * AEI INFO packets are informational crash log packets.
 * <p>
 * Constructing an instance of this class with a 
 * zero-argument constructor will automatically enable the 
 * DODFILT and DOINVDID flags by default. It also sets the 
 * log flag severity level to INFO.
 */
public class InfoLog
  extends LogFlagsImpl {

  /**
   * Default constructor. No source object is 
   * associated with instances of this class 
   * created with this constructor.
   */
  public InfoLog() {
    // Passes a null source; source() returns null for this instance.
    this(null);
  } //end constructor

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> value 
   * used as the source of the informational log information 
   * entries.
   *
   * @param src the source of the informational log information 
   *        entries.
   */
  public InfoLog(final Object src) {
    // Severity 2 with no extra flags, so flags() returns 2. StatLog shares this severity and
    // differs only in its flags.
    super(src,2,0);
  } //end constructor

} //end class
