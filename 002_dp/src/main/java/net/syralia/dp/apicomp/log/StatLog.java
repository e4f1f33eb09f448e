package net.syralia.dp.apicomp.log;

/**
 * AEI STAT packets are statistics-related information packets.
 * <p>
 * Constructing an instance of this class with a 
 * zero-argument constructor will automatically enable the 
 * DODFILT and DOINVDID flags by default. It also sets the 
 * log flag severity level to INFO.
 * <p>
 * Instances of this class can be used to configure statistical 
 * logging of information in a message passing connection.
 */
public class StatLog
  extends LogFlagsImpl {

  /**
   * Default constructor. No source object is 
   * associated with instances of this class 
   * created with this constructor.
   */
  public StatLog() {
    // Passes a null source; source() returns null for this instance.
    this(null);
  } //end constructor

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> value 
   * used as the source of the statistical log information 
   * entries.
   *
   * @param src the source of the statistical log information 
   *        entries.
   */
  public StatLog(final Object src) {
    // Severity 2 as in InfoLog, with 32768 added to the default, so flags() returns 32770.
    super(src,2,32768);
  } //end constructor

} //end class
