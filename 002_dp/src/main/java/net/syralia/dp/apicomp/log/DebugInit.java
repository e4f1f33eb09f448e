package net.syralia.dp.apicomp.log;

/**
 * AEI DEBUG INIT packets are debug-related application log 
 * packets. An application MAY generate an INIT message if 
 * it chooses, but it is not encouraged.
 * <p>
 * Constructing an instance of this class with a 
 * zero-argument constructor will automatically enable the 
 * DODFILT and DOINVDID flags by default. It also sets the 
 * log flag severity level to DEBUG.
 * <p>
 * Instances of this class can be used to represent DEBUG 
 * log entries that would be written as soon as an application 
 * is initialized by calling its the 
 * <code>begin(RemoteDevice)</code> operation. 
 */
public class DebugInit
  extends LogFlagsImpl {

  /**
   * Default constructor. No source object is 
   * associated with instances of this class 
   * created with this constructor.
   */
  public DebugInit() {
    // Passes a null source; source() returns null for this instance.
    this(null);
  } //end constructor

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> value 
   * used as the source of the init-related log information 
   * entries.
   *
   * @param src the source of the init-related log information 
   *        entries.
   */
  public DebugInit(final Object src) {
    // Severity 1 as in DebugApp, with 64 added to the default, so flags() returns 66. Only the
    // flags tell the two debug types apart.
    super(src,1,64);
  } //end constructor

} //end class
