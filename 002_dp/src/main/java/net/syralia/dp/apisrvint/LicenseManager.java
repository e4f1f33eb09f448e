package net.syralia.dp.apisrvint;

import java.io.InputStream;
import java.util.Date;

import net.syralia.dp.lom.LifetimeObjectManager;
import net.syralia.dp.lom.ManagedObject;
import net.syralia.edp.common.DefaultSecuritySettings;
import net.syralia.util.License;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

/**
 * There is only one instance of a license manager per
 * JVM. The responsibility of this class is to manage
 * all of the license files including installing new
 * license files and checking the validity of these files.
 */
public class LicenseManager implements ManagedObject {
  // reference to the license which holds all license
  // information for this installation
  private License lic = null;
  // Maintains the singleton representation.
  private static LicenseManager instance = null;
  // Monitors the licensed device limits
  private LicenseMonitor licenseMonitor;
  
  /**
   * Registered first so that stop() clears the singleton even if the license steps below fail.
   */
  private LicenseManager() {
    try {
      LifetimeObjectManager.getInstance().register(this);

      //+ DMS specific. is there a license file in the machine?
      if (isDMS()) {
        // lic stays null when the server is not DMS, so isValid below throws and the catch drops
        // into demo mode.
        lic = new License();
      }

      //+ checks if there is a valid one
      if (!lic.isValid(true)) {
        // install() rethrows on failure as RuntimeException, which the catch below turns into demo
        // mode.
        install(new License("license.properties", false));
      }
    } catch (Exception e) {
      // without license information the server runs in demo mode
      Log.log(this, "No license information present.", 1, 160);
      demoMessage();
    }

    //+ DMS specific checks based on num of subscribers, in demo mode too.
    if ((DB.hasDatabase()) && isDMS()) {
      // The subscriber monitor runs only when there is a database and the server is DMS.
      licenseMonitor = new LicenseMonitor(new LicenseChecker());
    }
  }

  /**
   * Lazy creation with no synchronization; two threads racing here can each build an instance and
   * register it twice.
   */
  public static LicenseManager getInstance() {
    if (instance == null) {
      instance = new LicenseManager();
    }

    return instance;
  }

  /**
   * Installs this data representation of a license file as
   * the current license file for this JVM
   *
   * @param iStream input stream holding license info
   *
   */
  public void install(InputStream iStream) {
    // create a license object from the input stream then
    // pass to main method of install
    install(new License(iStream));
  }

  /** 
   * Installs a new license file and log pertinent information to the terminal
   */
  public void install(License lic) {
    try {
      // validate the new license file
      if (!lic.isValid(false)) {
        Log.log(this, "License file verification failed.",
            4, 160);
        // Thrown inside the try, so the caller sees the wrapped "Failed to install" message
        // instead.
        throw new RuntimeException("License file has invalid format.");
      }
      // if valid, then store license back to disk
      lic.store(true);
      // The stored license is replaced only after it validates and is written to disk.
      this.lic = lic;

      // Cast to byte, so sizes above 127 wrap to negative values.
      DefaultSecuritySettings.getInstance().setMaxEncryptionKeySize((byte)lic.getMaxEncrKey());
      
      // let's show the world what just happened...
      String msg = "New license file installed - ";
      if (isDMS()) {
        msg += "maximum number of subscribers = "
            + getMaxNumOfSubscribers() + ", ";
      }
      msg += "maximum encryption key = " + lic.getMaxEncrKey() + " bytes.";
      Log.log(this, msg, 2, 160);
    } catch (Exception e) {
      String msg = "Failed to install new license file - "
          + e.getMessage();
      Log.log(this, msg, 4, 160);
      throw new RuntimeException(msg);
    }
  }

  /**
   * 
   * get product name from the license manager
   * 
   * @return product name
   */
  public String getProductName() {
    // A missing or invalid license is reloaded from its default source on each call; null means
    // there is still no valid one.
    if ((lic == null) || (!lic.isValid(true))) {
      lic = new License();

      if (!lic.isValid(true)) {
        return null;
      }
    }

    return lic.getProductName();
  }

  /**
   * 
   * get number of subscribers from the license manager
   * 
   * @return number of subscribers
   */
  public int getMaxNumOfSubscribers() {
    if ((lic == null) || (!lic.isValid(true))) {
      lic = new License();

      if (!lic.isValid(true)) {
        // Fallback of 2 subscribers, the same limit demoMessage reports.
        return 2;
      }
    }

    return lic.getNumOfSubscribers();
  }

  public Date getLastModifiedDate() {
    if (lic != null) {
      return lic.lastModifiedDate();
    } else {
      return null;
    }
  }

  /**
   * 
   * @return The maximum encryption key size allowed by the license file
   */
  public int getMaxEncrKey() {
    if ((lic == null) || (!lic.isValid(true))) {
      lic = new License();

      if (!lic.isValid(true)) {
        // Fallback of 0 when no valid license exists; LicenseMonitorJob publishes this value as
        // the system property.
        return 0;
      }
    }

    return lic.getMaxEncrKey();
  }

  /* -------------------------------------------------
    // ManagedObject implementation 
     --------------------------------------------------*/
  /**
   * Clean up this object.
   * 
   */
  public void stop() {
    // Dropping the instance makes the next getInstance build and register a fresh manager.
    instance = null;
  }

  /**
   * Return class name.
   * 
   * @return class name.
   */
  public String toString() {
    return "License Manager";
  }

  /**
   * Is this DMS or not?
   *
   * @return true is DMS
   */
  private boolean isDMS() {
    // Comparison ignores case; a missing property counts as not DMS.
    return "dms".equalsIgnoreCase(PropertiesManager.getInstance()
                                                   .getProperty("server.type.name"));
  }

  /**
   * 
   * output demostrative message showing the product is running in demo mode.
   * 
   * 
   */
  private void demoMessage() {
    String msg = "Demo version - ";
    if (isDMS()) {
      // DMS version of the license
      msg += "maximum number of subscribers = 2, ";
    }

    msg += "maximum encryption key = 16 bytes.";
    Log.log(this, msg, 2, 160);
  }
}
