/*
 * Form bean for the remote application settings: an SSL switch, a port number, keystore and
 * truststore paths, and a new keystore password entered twice. Apart from calling the superclass
 * reset, the form only stores and returns values, so nothing here compares the two password fields
 * or checks the paths or the port.
 */
package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Property form for use with JSP pages.
 *
 */

public final class RemoteApplicationPropertyForm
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
   * The field is named useSsl with an isUseSsl getter, so the bean property is called useSsl.
   */
  public void setUseSsl(boolean use) {
    this.useSsl = use;
  }

  public boolean isUseSsl() {
    return useSsl;
  }

  public void setSslKeystoreFilePath(String filePath) {
    this.sslKeystoreFilePath = filePath;
  }

  public String getSslKeystoreFilePath() {
    return sslKeystoreFilePath;
  }

  public void setSslTruststoreFilePath(String filePath) {
    this.sslTruststoreFilePath = filePath;
  }

  public String getSslTruststoreFilePath() {
    return sslTruststoreFilePath;
  }

  /**
   * Stored as plain text, just as it came from the page.
   */
  public void setSslKeystoreNewPassword(String password) {
    this.sslKeystoreNewPassword = password;
  }

  public String getSslKeystoreNewPassword() {
    return sslKeystoreNewPassword;
  }

  public int getPortNumber() {
    return portNumber;
  }

  public void setPortNumber(int portNumber) {
    this.portNumber = portNumber;
  }

  public String getSslKeystoreConfirmPassword() {
    return sslKeystoreConfirmPassword;
  }

  /**
   * Kept apart from the new password so the two entries can be compared; no comparison is made in
   * this class.
   */
  public void setSslKeystoreConfirmPassword(String sslKeystoreConfirmPassword) {
    this.sslKeystoreConfirmPassword = sslKeystoreConfirmPassword;
  }

  // ----------------------------------------------------- Instance Variables

  private boolean useSsl;
  /**
   * An int that defaults to 0 until a value is set.
   */
  private int portNumber;

  private String sslKeystoreFilePath;
  private String sslTruststoreFilePath;
  private String sslKeystoreNewPassword;
  private String sslKeystoreConfirmPassword;
}
