/*
 * Checked exception carrying only a message, thrown by GroupManager methods.
 */
package net.syralia.dp.apisrvint;

public class GroupManagerException extends Exception {
  public GroupManagerException(String message) {
    super(message);
  }
}
