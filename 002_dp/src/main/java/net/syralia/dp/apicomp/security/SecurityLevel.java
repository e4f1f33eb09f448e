package net.syralia.dp.apicomp.security;

/**
 * Interface for the security levels for authentication 
 * and cryptographic security settings. If at compile-time
 * these settings are determined, then encryption can be 
 * specified on a per-device basis instead of for a 
 * simple and complex read and write channel to use the same 
 * encryption settings, which may be very well not secure or 
 * too secure (respectively).
 * <p>
 * Additionally, these settings effect message passing
 * by determining if the payload or destination address are 
 * encrypted or who can intercept the message or not.
 */
public interface SecurityLevel {

  /** Sets the level for implementors of this interface.
   *  This value also corresponds to the appropriate 
   *  getValue() method for the specified security 
   *  type of this object.
   *
   *  @param levelValue The level value to assign to this 
   *                    security implementation.
   */
  public void setLevel(byte levelValue);

  /** Returns the level for implementors of this interface.
   *  This value also corresponds to the appropriate 
   *  getValue() method for the specified security 
   *  type of this object. If this class is some 
   *  kind of enumeration, then the returned value
   *  should correspond to the arrangement of the 
   *  assigned values for the specified enumeration.
   *  <p>
   *  For example, the following enumeration 
   *  <blockquote>
   *  SIMPLE,
   *  MAXIMUM
   *  </blockquote>
   *  should return 0x0 for SIMPLE and 0x1
   *  for a MAXIMUM security level.
   *  <p>
   *  The implementor of this interface is 
   *  responsible for making the mapped values 
   *  of this method result in the appropriate value 
   *  required in the definition of the properties 
   *  of an AmqEnvelope instance.
   *
   *  @return The security level represented 
   *          by this object.
   */
  public byte getLevel();

} //end interface
