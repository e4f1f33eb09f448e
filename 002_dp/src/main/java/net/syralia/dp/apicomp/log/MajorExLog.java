package net.syralia.dp.apicomp.log;

/**
 * AEI MAJOR EXCEPTION packets are major exception reporting 
 * packets. They can only be sent by the root application.
 * <p>
 * Constructing an instance of this class with a 
 * zero-argument constructor will automatically enable the 
 * DODFILT, DOINVDID, and FORWARD flags by default. 
 * It also sets the log flag severity level to MAJOR EXCEPTION.
 */
public class MajorExLog
  extends LogFlagsImpl {

  /**
   * Default constructor. No source object is 
   * associated with instances of this class 
   * created with this constructor.
   */
  public MajorExLog() {
    // Passes a null source; source() returns null for this instance.
    this(null);
  } //end constructor

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> value 
   * used as the source of the major exceptional log information 
   * entries.
   *
   * @param src the source of the major exceptional log information 
   *        entries.
   */
  public MajorExLog(final Object src) {
    // Severity 8 with 2048 added to the default, so flags() returns 2050. MinorExLog has the same
    // flags and differs only in severity.
    super(src,8,2048);
  } //end constructor

} //end class
