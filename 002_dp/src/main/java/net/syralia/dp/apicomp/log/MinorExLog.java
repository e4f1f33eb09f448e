package net.syralia.dp.apicomp.log;

/**
 * AEI MINOR EXCEPTION packets are minor exception 
 * reporting packets. They can only be sent by the root 
 * application.
 * <p>
 * Constructing an instance of this class with a 
 * zero-argument constructor will automatically enable the 
 * DODFILT, DOINVDID, and FORWARD flags by default. 
 * It also sets the log flag severity level to MINOR EXCEPTION.
 */
public class MinorExLog
  extends LogFlagsImpl {

  /**
   * Default constructor. No source object is 
   * associated with instances of this class 
   * created with this constructor.
   */
  public MinorExLog() {
    // Passes a null source; source() returns null for this instance.
    this(null);
  } //end constructor

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> value 
   * used as the source of the minor exceptional log information 
   * entries.
   *
   * @param src the source of the minor exceptional log information 
   *        entries.
   */
  public MinorExLog(final Object src) {
    // Severity 4 with flags 2048 + 2 = 2050. MinorLog has the same severity and differs only by
    // the 2048 flag.
    super(src,4,2048);
  } //end constructor

} //end class
