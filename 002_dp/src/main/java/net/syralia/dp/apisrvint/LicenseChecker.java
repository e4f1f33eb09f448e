package net.syralia.dp.apisrvint;

import java.io.Serializable;

/**
 * Concrete implementation of the LicenseCheck state. One can
 * think of this state as an enforcer of the license limits:
 * the number of unrestricted devices is compared against the
 * maximum number of licensed subscribers.
 */
public class LicenseChecker implements LicenseCheck, Serializable {

  /**
   * Usage equal to the limit counts as in bounds; with a limit of 2, two devices pass and three
   * fail.
   */
  public boolean inBounds() {
    int subscribers = DeviceManagerImpl.getInstance().getNumberOfUnrestrictedDevices();
    int nLicensedSubscribers = LicenseManager.getInstance().getMaxNumOfSubscribers();
    if (subscribers <= nLicensedSubscribers) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Exactly the negation of inBounds, but both counts are read again, so the two calls can
   * disagree if usage changes in between.
   */
  public boolean outOfBounds() {
    int subscribers = DeviceManagerImpl.getInstance().getNumberOfUnrestrictedDevices();
    int nLicensedSubscribers = LicenseManager.getInstance().getMaxNumOfSubscribers();
    if (subscribers > nLicensedSubscribers) {
      return true;
    }
    return false;
  }
}
