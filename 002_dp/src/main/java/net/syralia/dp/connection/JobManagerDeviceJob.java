/*
 * Connects each device in a scheduled list through a connector registered earlier. storeConnector
 * files a connector in a static table under a counter-based key, and execute reads that key, a
 * device list and a last flag from the Quartz job data map. The job then connects each listed
 * device in order.
 */
package net.syralia.dp.connection;

import java.util.ArrayList;
import java.util.Hashtable;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.log.Log;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job for scheduling device jobs with JobManager
 */
public class JobManagerDeviceJob implements org.quartz.Job
{
  private static Hashtable connectors = new Hashtable();
  private static long key = 0;
  
  public static long storeConnector(AICConnector connector)
  {
    // Post-increment: the first call returns 0 and leaves key at 1; the table key is the decimal
    // string "0".
    long currentKey = key++;
    connectors.put(currentKey + "", connector);
    return currentKey;
  }
    
  /**
   * Schedule a device job
   */
  public void execute(JobExecutionContext context) throws JobExecutionException
  {
    JobDataMap data = context.getJobDetail().getJobDataMap();
    long connectorKey = data.getLong(JobManager.ACCKEY);
    ArrayList devList = (ArrayList) data.get(JobManager.DEVID);
    AICConnector connector = (AICConnector)connectors.get(connectorKey + "");
    
    // Check to see if it is the last job
    if (data.getBoolean(JobManager.LAST))
    {
      // The connector was already fetched above, so this last run still uses it after the entry is
      // dropped.
      connectors.remove(connectorKey + "");
    }
    
    try
    {
      // If any connect throws, the loop ends and later devices in the list are skipped; the
      // failure is only logged.
      for (int i = 0; i < devList.size(); i++)
      {
        connector.connect((DeviceIdentifier) devList.get(i));
      }
    }
    catch (Exception e)
    {
      Log.log(this,"Unable to execute device connection: " + e.toString(), 4, 513);
    }
  }
}
