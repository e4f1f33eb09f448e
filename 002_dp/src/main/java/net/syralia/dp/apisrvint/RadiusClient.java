package net.syralia.dp.apisrvint;

/**
 * Provides the mechanism to communicate logon information to a
 * Radius server for authentication.
 *
 * Until a RadiusClientFactory has been registered with the RadiusClientManager
 * using RadiusClientManager.registerClientFactory, the client handed out
 * returns <b>false</b> for both authenticate method calls.
 */
public interface RadiusClient
{
  void setConfiguration(RadiusClientConfiguration configuration);

  RadiusClientConfiguration getConfiguration();

  /**
   * The stub client handed out when no factory is registered returns false from both overloads. A
   * false result alone does not tell a rejected login from a missing client, so check
   * getErrorCode.
   */
  boolean authenticate(String userName, String password, String userId);

  boolean authenticate(String userName, String password);

  /**
   * @return an array of RadiusError objects, or an array of one error only containing
   * the string "ERROR: No Radius Client is configured on your system".
   */
  RadiusError[] getErrors();

  /**
   * @return a String representation of the error(s) returned by the Radius server.
   */
  String getErrorMsg();

  /**
   * @return the "highest" error code returned by the Radius server.
   */
  int getErrorCode();
}
