package net.syralia.dp.apisrvint;

/**
 * This is the interface for things that can be queried for info about themselves.
 */


public interface IServerInfo {
  /** name the server */
  String getName();

  /** return the full info of the server */
  String getFullName();

  /** return the status of the server */
  String getStatus();
  
  /** return the type of this server */
  String getType();
}
