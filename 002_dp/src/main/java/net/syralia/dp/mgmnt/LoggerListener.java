/*
 * Listens for JMX notifications and rebuilds one logging destination when an attribute-change
 * notification named "LogFilterChanged" arrives while logging is still running. The notification's
 * new value names the destination, and that name picks exactly one LogInitializer call. Other
 * notifications are only logged, and only in debug mode. Exceptions from re-initialization are
 * caught and logged, so they never reach the sender.
 */
package net.syralia.dp.mgmnt;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationListener;

import net.syralia.dp.main.init.LogInitializer;
import net.syralia.util.log.Log;

/**  This class implements the notification listener mechanism that
 *    the server will use to re-initialize any properly-filtered log
 *    destination (console, database, email, etc.).
 */

public class LoggerListener implements NotificationListener
{

  /**
   * Read once, when the class loads, from the "logger.listener.debug" system property
   * (case-insensitive). Changing the property later has no effect.
   */
  private static final boolean debug =
    "true".equalsIgnoreCase(System.getProperty("logger.listener.debug"));


  /**
   *  Implement the NotificationListener mechanism.
   *  @param notification -- the Notification object that we received
   *  @param handback -- the object that is provided to the listener for
   *    state information.
   */
  public void handleNotification(Notification notification, Object handback)
  {
    String type = notification.getType();
    // The cast below relies on this type check. Every other notification type goes to the else
    // branch.
    if (type.equals(AttributeChangeNotification.ATTRIBUTE_CHANGE))
    {
      AttributeChangeNotification acn =
        (AttributeChangeNotification)notification;
      if (debug)
      {
        Log.log(this, "Received JMX AttributeChangeNotification: "
                + "name = " + acn.getAttributeName()
                + " old value = " + acn.getOldValue()
                + " new value = " + acn.getNewValue());
      }
      // Skipped once Log reports it is stopped, so nothing is re-initialized after logging shuts
      // down.
      if ("LogFilterChanged".equals(acn.getAttributeName()) && !Log.isStopped())
      {
        // Compared case-sensitively with "db", "console", "email" and "core". Any other value,
        // including null, falls through to the unknown-destination branch.
        String destination = (String)acn.getNewValue();
        try
        {
          LogInitializer logInit = LogInitializer.getInstance();
          if ("db".equals(destination))
          {
            Log.log(this, "Re-initializing Database logging.");
            logInit.initializeDbLogging();
            // Only the database destination also restarts log trimming.
            logInit.initializeLogTrimming();
            Log.log(this, "Database logging re-initialized.");
          }
          else if ("console".equals(destination))
          {
            Log.log(this, "Re-initializing Console logging.");
            logInit.initializeConsoleLogging();
            Log.log(this, "Console logging re-initialized.");
          }
          else if ("email".equals(destination))
          {
            Log.log(this, "Re-initializing Email logging.");
            logInit.initializeEmailNotification();
            Log.log(this, "Email logging re-initialized.");
          }
          else if ("core".equals(destination))
          {
            Log.log(this, "Re-initializing In-core logging.");
            logInit.initializeCoreLogging();
            Log.log(this, "In-core logging re-initialized.");
          }
          else
          {
            Log.log(this, "Unknown destination '" + destination +
                    "' received from JMX notification.",
                    4, 512);
          }
        }
        catch (Exception e)
        {
          // Catches the exception so a failed re-initialization is logged instead of being thrown
          // back to the notification sender.
          Log.log(this, "Error re-initializing log for destination "
                         + destination + " : " + e.getMessage(), 4, 512);
        }
      }
    }
    else
    {
      if (debug)
      {
        Log.log(this, "Received JMX notification: "
                + "type = " + type
                + " message = " + notification.getMessage());
      }
    }
  }
}
