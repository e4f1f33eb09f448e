/*
 * Form bean for remote management: a flag for whether the server is managed remotely, the console
 * host name, and a heartbeat interval. reset only calls the superclass, so these fields are not
 * cleared here.
 */
package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Remote management property form for use with JSP pages.
 *
 */

public final class RemoteManagementPropertyForm
    extends AbstractPropertyForm {

  // --------------------------------------------------------- Public Methods

  //////////////////////
  // Bean Set Methods //
  //////////////////////

  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Call superclass
    super.reset(mapping, request);
  }

  /**
   * Read back through isManagedRemotely, the boolean getter form, so the bean property is named
   * managedRemotely.
   */
  public void setManagedRemotely(boolean managedRemotely) {
    this.managedRemotely = managedRemotely;
  }

  public boolean isManagedRemotely() {
    return managedRemotely;
  }

  public void setManagementConsoleHostname(
      String managementConsoleHostname) {
    this.managementConsoleHostname = managementConsoleHostname;
  }

  public String getManagementConsoleHostname() {
    return managementConsoleHostname;
  }

  /**
   * Takes an int with no range check, and the unit is not defined in this class.
   */
  public void setManagementConsoleHeartbeatInterval(int interval) {
    this.managementConsoleHeartbeatInterval = interval;
  }

  public int getManagementConsoleHeartbeatInterval() {
    return managementConsoleHeartbeatInterval;
  }

  // ----------------------------------------------------- Instance Variables

  private boolean managedRemotely;
  /**
   * Null until it is set.
   */
  private String managementConsoleHostname;
  private int managementConsoleHeartbeatInterval;
}
