package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Device handler property form for use with JSP pages.
 *
 */

public final class MdhServerPropertyForm
    extends AbstractPropertyForm {

  // --------------------------------------------------------- Public Methods

  //////////////////////
  // Bean Set Methods //
  //////////////////////

  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Call superclass
    super.reset(mapping, request);
  }

  // sets the port number for this device handler
  public void setPort(int port) {
    // No range check is done here; any int, including zero or a negative value, is stored as
    // given.
    this.port = port;
  }

  // returns the port number
  public int getPort() {
    return port;
  }

  // sets whether this device handler is enabled
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  // returns whether the MDH is enabled
  public boolean isEnabled() {
    return enabled;
  }

  // sets the IP address to bind this MDH to
  public void setBindIpAddress(String bindIpAddress) {
    this.bindIpAddress = bindIpAddress;
  }

  // returns the IP address this MDH is bound to
  public String getBindIpAddress() {
    return bindIpAddress;
  }

  // sets the initial MDH connection pool size
  public void setConnectionPoolSize(int connectionPoolSize) {
    this.connectionPoolSize = connectionPoolSize;
  }

  // returns the initial size of the MDH connection pool
  public int getConnectionPoolSize() {
    return connectionPoolSize;
  }

  // sets the read timeout value
  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  // returns the read timeout value
  public int getReadTimeout() {
    return readTimeout;
  }

  // sets the port number to redirect to
  public void setRedirectionPort(int redirectionPort) {
    this.redirectionPort = redirectionPort;
  }

  // returns the port number to redirect to
  public int getRedirectionPort() {
    return redirectionPort;
  }

  // ----------------------------------------------------- Instance Variables

  private int port;
  /**
   * The fields start at 0, null and false and keep them, because reset does not clear them.
   */
  private String bindIpAddress;
  private int connectionPoolSize;
  private int readTimeout;
  private int redirectionPort;
  private boolean enabled;
}
