package net.syralia.dp.mgmnt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.db.Property;
import net.syralia.util.util.CollectionUtil;

/**  This MBean class encapsulates the management interface to the Logging System.  It is
 *  possible to log to Console, Database or In-core, and the system can be set up to send
 *  log messages by email.  Log messages can be filtered by SEVERITY (critical, error,
 *  warning, etc.) and KEYWORD contents.  Additional filters allow limiting to specific
 *  class(es), thread(s), or message text.
 *  This MBean is a convenience wrapper around the PropertiesManager, which maintains the
 *  persistence of its properties.
 */

public class Logger implements PropertyConstants
{
  /**
   * Keys are the destination names accepted by every per-destination operation; any other name is
   * rejected with IllegalArgumentException or yields an empty list.
   */
  private HashMap destinations = new HashMap();
  private String trimRecordNumber;
  private String trimInterval;
  private String coreSize;
  private String emailSMTPHostname;
  private String emailSenderAddress;
  private String emailSenderName;
  private String emailSubjectLine;
  private ArrayList emailAddresses;

  public Logger()
  {
    destinations.put("console", createFilter("console"));
    destinations.put("db", createFilter("db"));
    destinations.put("core", createFilter("core"));
    // The "email" filter is read from the "log.email0.*" properties, so only the first email
    // group's settings are loaded, while the setters write to every group.
    destinations.put("email", createFilter("email0"));
    PropertiesManager pm = PropertiesManager.getInstance();
    trimRecordNumber = pm.getProperty("log.trim.number");
    trimInterval = pm.getProperty("log.trim.interval");
    coreSize = pm.getProperty("log.core.size");
    emailSenderAddress = pm.getProperty("log.email.senderAddr");
    emailSenderName = pm.getProperty("log.email.senderName");
    emailSMTPHostname = pm.getProperty("log.email.smtphost");
    emailSubjectLine = pm.getProperty("log.email.subject");
    emailAddresses = new ArrayList();
    // A missing or zero group count leaves the address list empty; groups whose "addrs" property
    // is undefined are skipped, so list positions need not match group numbers.
    int numMail = pm.getNumericProperty("log.email.groups", 0);
    String sAddrs = "";
    if (numMail != 0)
    {
      for (int i=0; i<numMail; i++)
      {
        sAddrs = pm.getProperty("log.email" + i + ".addrs");
        if (sAddrs != null)
        {
          emailAddresses.add(sAddrs);
        }
      }
    }
  }

  /**  Returns all defined destinations for logging in an ArrayList of String.
   *   Valid destinations are 'console', 'core', 'db', and 'email'.
   */
  public ArrayList getDestinations()
  {
    ArrayList destList = new ArrayList();
    int currentDest = 0;
    // Order follows HashMap iteration, not insertion, so callers must not rely on the position of
    // any destination.
    for (Iterator it = destinations.keySet().iterator(); it.hasNext(); currentDest++)
    {
      String currentDestName = (String)it.next();
      destList.add(currentDestName);
    }
    return destList;
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public String getTrimRecordNumber()
  {
    return trimRecordNumber;
  }

  public void setTrimRecordNumber(String trimRecordNumber)
  {
    this.trimRecordNumber = trimRecordNumber;
    PropertiesManager.getInstance().setProperty("log.trim.number", trimRecordNumber);
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public String getTrimInterval()
  {
    return trimInterval;
  }

  public void setTrimInterval(String trimInterval)
  {
    this.trimInterval = trimInterval;
    PropertiesManager.getInstance().setProperty("log.trim.interval", trimInterval);
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public String getCoreSize()
  {
    return coreSize;
  }

  public void setCoreSize(String coreSize)
  {
    this.coreSize = coreSize;
    PropertiesManager.getInstance().setProperty("log.core.size", coreSize);
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public String getEmailSMTPHostname()
  {
    // This reads the persisted property rather than the field, so it reflects changes made through
    // PropertiesManager by other code.
    return PropertiesManager.getInstance().getProperty("log.email.smtphost");
  }

  public void setEmailSMTPHostname(String emailSMTPHostname)
  {
    this.emailSMTPHostname = emailSMTPHostname;
    PropertiesManager.getInstance().setProperty("log.email.smtphost", emailSMTPHostname);
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public String getEmailSenderAddress()
  {
    return emailSenderAddress;
  }

  public void setEmailSenderAddress(String emailServer)
  {
    this.emailSenderAddress = emailServer;
    PropertiesManager.getInstance().setProperty("log.email.senderAddr", emailServer);
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public String getEmailSenderName()
  {
    return emailSenderName;
  }

  public void setEmailSenderName(String emailServer)
  {
    this.emailSenderName = emailServer;
    PropertiesManager.getInstance().setProperty("log.email.senderName", emailServer);
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public String getEmailSubjectLine()
  {
    return emailSubjectLine;
  }

  public void setEmailSubjectLine(String subject)
  {
    this.emailSubjectLine = subject;
    PropertiesManager.getInstance().setProperty("log.email.subject", subject);
  }

  /**
   * @jmx:managed-attribute access="read-write"
   */
  public ArrayList getEmailAddresses()
  {
    return emailAddresses;
  }

  /**
   * The list is stored by reference, so later changes by the caller show through getEmailAddresses
   * without being persisted.
   */
  public void setEmailAddresses(ArrayList emailAddresses)
  {
    this.emailAddresses = emailAddresses;
    PropertiesManager pm = PropertiesManager.getInstance();
    // Entry i is written to "log.email<i>.addrs" and the group count is set to the list size, e.g.
    // three addresses give groups 0 to 2 and "log.email.groups" = 3.
    if (emailAddresses != null && emailAddresses.size() > 0)
    {
      // One Property object is reused for each new group; only the name, display name and value
      // change between addProperty calls.
      Property p = new Property("", "", "", 3, 2, "", "", true);
      for (int i=0; i<emailAddresses.size(); i++)
      {
        if (!pm.isDefined("log.email" + i + ".addrs"))
        {
          p.setName("log.email" + i + ".addrs");
          p.setDisplayName("Logs:Email Address");
          p.setPropValue((String)emailAddresses.get(i));
          try
          {
            pm.addProperty(p, true);
          }
          catch (Exception e)
          {
            // Only the message is kept, so the original exception type and stack trace are lost to
            // the JMX caller.
            throw new RuntimeException(e.getMessage());
          }
        }
        else
        {
          pm.setProperty("log.email" + i + ".addrs", (String)emailAddresses.get(i));
        }
      }
      pm.setProperty("log.email.groups", String.valueOf(emailAddresses.size()));
    }
    else
    {
      // Null or empty input only resets the count to zero; existing "log.email<i>.*" properties
      // remain defined.
      pm.setProperty("log.email.groups", "0");
    }
  }

  /**  Return the severities of log messages that will be output to the given destination.
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   * @jmx.managed-operation-return description="ArrayList of Filtering Severities as
   *   String objects for that destination"
   * @param destination the String name of the destination to be checked.
   */
  public ArrayList getSeverities(String destination)
  {
    // An unknown destination or an unset list gives a fresh empty list; otherwise the filter's own
    // list is returned, so changes by the caller alter the filter directly.
    ArrayList severities = new ArrayList();
    Filter filt = (Filter)destinations.get(destination);
    if (filt != null && filt.severities != null)
    {
      severities = filt.severities;
    }
    return severities;
  }

  /**  Set the severities of log messages that will be output to the given destination.
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   */
  public void setSeverities(String destination, ArrayList severities)
  {
    // The in-memory filter is updated first, then the persisted copy; a null list throws
    // NullPointerException after the filter has already been changed.
    if (destinations.containsKey(destination))
    {
      Filter filt = (Filter)destinations.get(destination);
      filt.severities = severities;
      // Values are joined with commas and no spaces, e.g. ["error","critical"] becomes
      // "error,critical", the form createFilter splits again.
      String parseSeverities = "";
      Iterator it = severities.iterator();
      while (it.hasNext())
      {
        parseSeverities += (String)it.next();
        if(it.hasNext())
        {
          parseSeverities += ",";
        }
      }
      PropertiesManager pm = PropertiesManager.getInstance();
      if ("email".equalsIgnoreCase(destination))
      {
        // The same severity string is written to every email group; with a group count of zero
        // only the in-memory filter changes.
        int numMail = pm.getNumericProperty("log.email.groups", 0);
        if (numMail != 0)
        {
          Property p = new Property("", "", "", 3, 2, "", "", true);
          for (int i=0; i<numMail; i++)
          {
            // A group property that does not yet exist must be added before it can be set, so the
            // two cases go through different calls.
            if (!pm.isDefined("log.email" + i + ".severity"))
            {
              p.setName("log.email" + i + ".severity");
              p.setDisplayName("Logs:Email Severity-based Alerts");
              p.setPropValue(parseSeverities);
              try
              {
                pm.addProperty(p, true);
              }
              catch (Exception e)
              {
                throw new RuntimeException(e.getMessage());
              }
            }
            else
            {
              pm.setProperty("log.email" + i + ".severity", parseSeverities);
            }
          }
        }        
      }
      else
      {
        pm.setProperty("log." + destination + ".severity", parseSeverities);
      }
    }
    else
    {
      throw new IllegalArgumentException("Unknown destination");
    }
  }

  /**
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   * @jmx.managed-operation-return description="ArrayList of Filtering Keywords as
   *   String objects for that destination"
   */
  public ArrayList getKeywords(String destination)
  {
    ArrayList keywords = new ArrayList();
    Filter filt = (Filter)destinations.get(destination);
    if (filt != null && filt.keywords != null)
    {
      keywords = filt.keywords;
    }
    return keywords;
  }

  /**  Set the keywords on which log messages will be output to the given destination.
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   */
  public void setKeywords(String destination, ArrayList keywords)
  {
    if (destinations.containsKey(destination))
    {
      Filter filt = (Filter)destinations.get(destination);
      filt.keywords = keywords;
      String parseKeywords = "";
      Iterator it = keywords.iterator();
      while (it.hasNext())
      {
        parseKeywords += (String)it.next();
        if(it.hasNext())
        {
          parseKeywords += ",";
        }
      }
      PropertiesManager pm = PropertiesManager.getInstance();
      if ("email".equalsIgnoreCase(destination))
      {
        int numMail = pm.getNumericProperty("log.email.groups", 0);
        if (numMail != 0)
        {
          Property p = new Property("", "", "", 3, 2, "", "", true);
          for (int i=0; i<numMail; i++)
          {
            if (!pm.isDefined("log.email" + i +".keywords"))
            {
              p.setName("log.email" + i + ".keywords");
              p.setDisplayName("Logs:Email Keyword-based Alerts");
              p.setPropValue(parseKeywords);
              try
              {
                pm.addProperty(p, true);
              }
              catch (Exception e)
              {
                throw new RuntimeException(e.getMessage());
              }
            }
            else
            {
              pm.setProperty("log.email" + i + ".keywords", parseKeywords);
            }
          }
        }        
      }
      else if (!"core".equalsIgnoreCase(destination))
      {
        pm.setProperty("log." + destination + ".keywords", parseKeywords);
      }
    }
    else
    {
      throw new IllegalArgumentException("Unknown destination");
    }
  }

  /**
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   * @jmx.managed-operation-return description="ArrayList of Filtering Class Names as
   *   String objects for that destination"
   */
  public ArrayList getClassNames(String destination)
  {
    ArrayList classNames = new ArrayList();
    Filter filt = (Filter)destinations.get(destination);
    if (filt != null && filt.classNames != null)
    {
      classNames = filt.classNames;
    }
    return classNames;
  }

  /**  Set the class names on which log messages will be output to the given destination.
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   */
  public void setClassNames(String destination, ArrayList classNames)
  {
    if (destinations.containsKey(destination))
    {
      Filter filt = (Filter)destinations.get(destination);
      filt.classNames = classNames;
      String parseClasses = "";
      Iterator it = classNames.iterator();
      while (it.hasNext())
      {
        parseClasses += (String)it.next();
        if(it.hasNext())
        {
          parseClasses += ",";
        }
      }
      PropertiesManager pm = PropertiesManager.getInstance();
      if ("email".equalsIgnoreCase(destination))
      {
        int numMail = pm.getNumericProperty("log.email.groups", 0);
        if (numMail != 0)
        {
          Property p = new Property("", "", "", 3, 2, "", "", true);
          for (int i=0; i<numMail; i++)
          {
            if (!pm.isDefined("log.email" + i + ".classname"))
            {
              p.setName("log.email" + i + ".classname");
              p.setDisplayName("Logs:Email Log Class Name");
              p.setPropValue(parseClasses);
              try
              {
                pm.addProperty(p, true);
              }
              catch (Exception e)
              {
                throw new RuntimeException(e.getMessage());
              }
            }
            else
            {
              pm.setProperty("log.email" + i + ".classname", parseClasses);
            }
          }
        }
      }
      else if (!"core".equalsIgnoreCase(destination))
      {
        pm.setProperty("log." + destination + ".classname", parseClasses);
      }
    }
    else
    {
      throw new IllegalArgumentException("Unknown destination");
    }
  }

  /**
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   * @jmx.managed-operation-return description="ArrayList of Filtering Thread Names as
   *   String objects for that destination"
   */
  public ArrayList getThreadNames(String destination)
  {
    ArrayList threadNames = new ArrayList();
    Filter filt = (Filter)destinations.get(destination);
    if (filt != null && filt.threadNames != null)
    {
      threadNames = filt.threadNames;
    }
    return threadNames;
  }

  /**  Set the thread names on which log messages will be output to the given destination.
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   */
  public void setThreadNames(String destination, ArrayList threadNames)
  {
    if (destinations.containsKey(destination))
    {
      Filter filt = (Filter)destinations.get(destination);
      filt.threadNames = threadNames;
      String parseThreads = "";
      Iterator it = threadNames.iterator();
      while (it.hasNext())
      {
        parseThreads += (String)it.next();
        if (it.hasNext())
        {
          parseThreads += ",";
        }
      }
      PropertiesManager pm = PropertiesManager.getInstance();
      if ("email".equalsIgnoreCase(destination))
      {
        int numMail = pm.getNumericProperty("log.email.groups", 0);
        if (numMail != 0)
        {
          Property p = new Property("", "", "", 3, 2, "", "", true);
          for (int i=0; i<numMail; i++)
          {
            if (!pm.isDefined("log.email" + i + ".thread"))
            {
              p.setName("log.email" + i + ".thread");
              p.setDisplayName("Logs:Email Log Thread Name");
              p.setPropValue(parseThreads);
              try
              {
                pm.addProperty(p, true);
              }
              catch (Exception e)
              {
                throw new RuntimeException(e.getMessage());
              }
            }
            else
            {
              pm.setProperty("log.email" + i + ".thread", parseThreads);
            }
          }
        }
      }
      else if (!"core".equalsIgnoreCase(destination))
      {
        pm.setProperty("log." + destination + ".thread", parseThreads);
      }
    }
    else
    {
      throw new IllegalArgumentException("Unknown destination");
    }
  }

  /**
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   * @jmx.managed-operation-return description="ArrayList of Filtering Message Filters as
   *   String objects for that destination"
   */
  public ArrayList getMessageFilters(String destination)
  {
    ArrayList messageFilters = new ArrayList();
    Filter filt = (Filter)destinations.get(destination);
    if (filt != null && filt.messageFilters != null)
    {
      messageFilters = filt.messageFilters;
    }
    return messageFilters;
  }

  /**  Set the message filters on which log messages will be output to the given destination.
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   * @jmx.managed-operation-parameter name="messageFilters"
   *   description="ArrayList of log message filter to approve when writing to this
   *   destination"
   */
  public void setMessageFilters(String destination, ArrayList messageFilters)
  {
    if (destinations.containsKey(destination))
    {
      Filter filt = (Filter)destinations.get(destination);
      filt.messageFilters = messageFilters;
      String parseFilters = "";
      Iterator it = messageFilters.iterator();
      while (it.hasNext())
      {
        parseFilters += (String)it.next();
        if (it.hasNext())
        {
          parseFilters += ",";
        }
      }
      PropertiesManager pm = PropertiesManager.getInstance();
      if ("email".equalsIgnoreCase(destination))
      {
        int numMail = pm.getNumericProperty("log.email.groups", 0);
        if (numMail != 0)
        {
          Property p = new Property("", "", "", 3, 2, "", "", true);
          for (int i=0; i<numMail; i++)
          {
            // Each message filter is saved as its own entry "msg.0", "msg.1" and so on, the form
            // createFilter reads back; an empty list stores an empty "msg.0".
            for (int j=0; j<Math.max(messageFilters.size(), 1); j++)
            {
              String value = j < messageFilters.size() ? (String)messageFilters.get(j) : parseFilters;
              if (!pm.isDefined("log.email" + i + ".msg." + j))
              {
                p.setName("log.email" + i + ".msg." + j);
                p.setDisplayName("Logs:Email Log Message Filter");
                p.setPropValue(value);
                try
                {
                  pm.addProperty(p, true);
                }
                catch (Exception e)
                {
                  throw new RuntimeException(e.getMessage());
                }
              }
              else
              {
                pm.setProperty("log.email" + i + ".msg" + "." + j, value);
              }
            }
            // Entries beyond the new list are removed, so fewer filters do not come back on reload.
            for (int j=Math.max(messageFilters.size(), 1); pm.isDefined("log.email" + i + ".msg." + j); j++)
              pm.setProperty("log.email" + i + ".msg." + j, null);
          }
        }
      }
      else if (!"core".equalsIgnoreCase(destination))
      {
        for (int j=0; j<Math.max(messageFilters.size(), 1); j++)
        {
          String value = j < messageFilters.size() ? (String)messageFilters.get(j) : parseFilters;
          pm.setProperty("log." + destination + ".msg" + "." + j, value);
        }
        for (int j=Math.max(messageFilters.size(), 1); pm.isDefined("log." + destination + ".msg." + j); j++)
          pm.setProperty("log." + destination + ".msg." + j, null);
      }
    }
    else
    {
      throw new IllegalArgumentException("Unknown destination");
    }
  }

  /**  Return whether the given destination is enabled
   * @jmx:managed-operation
   * @jmx.managed-operation-parameter name="destination"
   *   description="String describing output destination"
   * @jmx.managed-operation-return description="Whether that destination is enabled"
   * @param destination the String name of the destination to be checked.
   */
  public boolean isEnabled(String destination)
  {
    if (destinations.containsKey(destination))
    {
      boolean activeWhen = false;
      Filter filt = (Filter)destinations.get(destination);
      // createFilter always sets severities to a list, so this is false only after a setter stored
      // null; an empty list still counts as enabled.
      if (filt != null && filt.severities != null)
      {
        activeWhen = true;
      }
      return activeWhen;
    }
    else
    {
      throw new IllegalArgumentException("Unknown destination");
    }
  }

  /**  Fetches properties necessary to fill the filter
      @param dest the String name of the destination to which this filter is attached
      @return Filter the prefilled filter object for this destination
   */
  private Filter createFilter(String dest)
  {
    Filter filt = new Filter();
    String syevReqs = PropertiesManager.getInstance().getProperty("log." + dest + ".severity");
    ArrayList syevs = new ArrayList();
    if (syevReqs != null)
    {
      CollectionUtil.addCommaSeparatedList(syevs, syevReqs);
    }
    filt.severities = syevs;
    syevReqs = PropertiesManager.getInstance().getProperty("log." + dest + ".keywords");
    syevs = new ArrayList();
    if (syevReqs != null)
    {
      CollectionUtil.addCommaSeparatedList(syevs, syevReqs);
    }
    filt.keywords = syevs;
    syevReqs = PropertiesManager.getInstance().getProperty("log." + dest + ".classname");
    syevs = new ArrayList();
    if (syevReqs != null)
    {
      CollectionUtil.addCommaSeparatedList(syevs, syevReqs);
    }
    filt.classNames = syevs;
    syevReqs = PropertiesManager.getInstance().getProperty("log." + dest + ".thread");
    syevs = new ArrayList();
    if (syevReqs != null)
    {
      CollectionUtil.addCommaSeparatedList(syevs, syevReqs);
    }
    filt.threadNames = syevs;
    int numFilters = 0;
    syevs = new ArrayList();

    // Message filters are numbered consecutively from 0; stop at the first missing one
    while ((syevReqs = PropertiesManager.getInstance().getProperty("log." + dest + ".msg" + "." + numFilters)) != null)
    {
      syevs.add(syevReqs);
      numFilters++;
    }
    filt.messageFilters = syevs;

    return filt;
  }

  /**
   * Plain holder for the five filter lists of one destination; fields are assigned directly and
   * may be replaced by the setters.
   */
  public class Filter
  {
    public ArrayList severities;
    public ArrayList keywords;
    public ArrayList classNames;
    public ArrayList threadNames;
    public ArrayList messageFilters;
  }
}
