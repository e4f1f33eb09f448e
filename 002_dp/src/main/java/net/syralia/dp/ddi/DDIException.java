package net.syralia.dp.ddi;

/**
 * Error processing an API service request.
 */

public class DDIException extends java.lang.Exception {
  /**
   * Only classes in this package can create this exception.
   */
  protected DDIException(String arg) {
    super(arg);
  }
}
