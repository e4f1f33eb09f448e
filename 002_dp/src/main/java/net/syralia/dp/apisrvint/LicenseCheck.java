package net.syralia.dp.apisrvint;

/**
 * Interface that defines behavior for License Checkers
 * 
 */
public interface LicenseCheck {

  /**
   * @return true if usage is within the licensed limits.
   */
  public boolean inBounds();

  /**
   * @return true if usage exceeds the licensed limits.
   */
  public boolean outOfBounds();
}
