/*
 * Holds one account record tied to a device: display name, service, user name, password and
 * free-form info. Constructors that take a string ID wrap it in a DeviceIdentifier, which
 * upper-cases it, and getDeviceID turns the identifier back into text. Ordering is by identifier
 * text followed by service, so a sorted collection groups each device's accounts together, ordered
 * by service within a device.
 */
package net.syralia.rm.facade;

import net.syralia.protocol.common.Identifier;

public class DeviceAccount implements Comparable {
  private String name;
  private Identifier deviceID;
  private String service;
  private String userName;
  private String password;
  private String info;

  public DeviceAccount(String deviceID, String name, String service, String userName, String password) {
    // Info defaults to an empty string rather than null, so toString shows nothing after the last
    // colon.
    this(deviceID, name, service, userName, password, "");
  }

  public DeviceAccount(String deviceID, String name, String service, String userName, String password, String info) {
    // A string ID goes through DeviceIdentifier, so "ab12" is stored as "AB12".
    this(new DeviceIdentifier(deviceID), name, service, userName, password, info);
  }

  public DeviceAccount(Identifier deviceID, String name, String service, String userName, String password, String info) {
    this.name = name;
    this.deviceID = deviceID;
    this.service = service;
    this.userName = userName;
    this.password = password;
    this.info = info;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Throws NullPointerException if the identifier was set to null.
   */
  public String getDeviceID() {
    return deviceID.toString();
  }

  public Identifier getDeviceIdentifier() {
    return deviceID;
  }

  public void setDeviceIdentifier(Identifier deviceID) {
    this.deviceID = deviceID;
  }

  public String getService() {
    return service;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public String toString() {
    // Fields are joined with colons in declaration order, password included in plain text, e.g.
    // "AB12:home:mail:bob:pw:" when info is empty.
    return new StringBuffer().append(deviceID.toString())
                             .append(":")
                             .append(name)
                             .append(":")
                             .append(service)
                             .append(":")
                             .append(userName)
                             .append(":")
                             .append(password)
                             .append(":")
                             .append(info)
                             .toString();
  }

  // Implementation of the Comparable interface
  public int compareTo(Object that) throws ClassCastException {
    // Keys are identifier text plus service with no separator: device "AB12" with service "mail"
    // gives "AB12mail", which sorts before "AB12web". A non-DeviceAccount argument fails the cast
    // with ClassCastException.
    return new StringBuffer().append(this.deviceID.toString())
                             .append(this.service)
                             .toString()
        .compareTo(new StringBuffer().append(((DeviceAccount)that).deviceID.toString())
                                                    .append(((DeviceAccount)that).service)
                                                    .toString());
  }

}
