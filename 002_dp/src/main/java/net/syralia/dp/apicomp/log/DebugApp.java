package net.syralia.dp.apicomp.log;

/**
 * AEI DEBUG APP packets are debug-related application log
 * packets. An AEI DEBUG APP log packet contains a byte array
 * of application-specific data. 
 * <p>
 * Constructing an instance of this class with a 
 * zero-argument constructor will automatically enable the 
 * DODFILT and DOINVDID flags by default. It also sets the 
 * log flag severity level to DEBUG.
 */
public class DebugApp
  extends LogFlagsImpl {

  /**
   * Default constructor. No source object is 
   * associated with instances of this class 
   * created with this constructor.
   */
  public DebugApp() {
    // Passes a null source; LogFlagsImpl stores it as given, so source() returns null.
    this(null);
  } //end constructor

  /**
   * Constructs a new instance of this class 
   * with the specified <code>src</code> value 
   * used as the source of the app-related log information 
   * entries.
   *
   * @param src the source of the app-related log information 
   *        entries.
   */
  public DebugApp(final Object src) {
    // Severity 1 with no extra flags, so flags() returns 2, which is only the default flag that
    // LogFlagsImpl always adds.
    super(src,1,0);
  } //end constructor

} //end class
