/*
 * Declares getter and setter pairs for the host, authentication and accounting ports, protocol,
 * shared secret, timeout and retry count that a RadiusClientFactory receives.
 */
package net.syralia.dp.apisrvint;

public interface RadiusClientConfiguration
{
  int getAcctPort();

  void setAcctPort(int acctPort);

  int getAuthPort();

  void setAuthPort(int authPort);

  String getAuthProtocol();

  void setAuthProtocol(String authProtocol);

  int getAuthRetries();

  void setAuthRetries(int authRetries);

  int getAuthTimeout();

  void setAuthTimeout(int authTimeout);

  String getGlobalSharedSecret();

  void setGlobalSharedSecret(String globalSharedSecret);

  String getHostName();

  void setHostName(String hostName);
}
