/*
 * Holds a device identifier as plain text so that different identifier types can be compared by
 * their string form. Every constructor leads into the String constructor, and equality, hashing,
 * toString and byte conversion all read that one field.
 */
package net.syralia.dp.apiint;

import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;

public class APIDeviceIdentifier implements DeviceIdentifier
{
  private String deviceID;

  public APIDeviceIdentifier (DeviceID id)
  {
    this(id.toString());
  }

  public APIDeviceIdentifier (DeviceIdentifier identifier)
  {
    this(identifier.toString());
  }

  public APIDeviceIdentifier (String deviceID)
  {
    this.deviceID = deviceID;

  }

  /**
   * Gets the textual representation of this identifier.
   */
  public String  getID () 
  { 
    return deviceID; 
  }

  /**
   * Gets the string as bytes.
   */
  public byte[] getBytes ()  
  { 
    // Encodes with the platform default charset, so the bytes for non-ASCII identifiers depend on
    // the JVM's settings.
    return deviceID.getBytes(); 
  }

  public String toString ()  
  { 
    return deviceID; 
  }

  public boolean equals (Object o)
  {
    if (o == null)
      return false;

    // Any DeviceIdentifier whose toString text matches counts as equal, not only another
    // APIDeviceIdentifier.
    if (!(o instanceof DeviceIdentifier))
      return false;

    return deviceID.equals(((DeviceIdentifier)o).toString());
  }

  public int hashCode ()
  {
    return deviceID == null ? 0 : deviceID.hashCode();
  }
}
