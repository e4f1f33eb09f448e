/*
 * Quartz job that backs up the embedded database through DerbyManager when a boolean property
 * enables it, logging whether the backup was skipped, succeeded or failed.
 */
package net.syralia.dp.db;

import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.db.DerbyManager;
import net.syralia.util.log.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * As a StatefulJob, Quartz does not run two executions of this job at once.
 */
public class EmbeddedDbBackupJob implements Job, StatefulJob, PropertyConstants
{

  /** 
   *  Default contructor.
   */
  public EmbeddedDbBackupJob()
  {
  }


  public void execute( JobExecutionContext context ) throws JobExecutionException
  {
    // Exceptions are caught and logged, so this method never throws JobExecutionException.
    try
    {
      if( isBackupEnabled() )
      {
        Log.log( this, "Backup of the embedded database started.", 2, 16 );
        
        if( DerbyManager.getInstance().backup() )
          Log.log( this, "Backup of embedded databse complete.", 2, 16 );
        else 
          Log.log( this, "Backup of embedded databse failed.", 4, 16 );
      }
      else
        Log.log( this, "Backup of embedded databse has been disabled.", 2, 16 );
    } 
    catch ( Exception e )
    {
      Log.log( this, "Unexpected exception while backing up the embedded database: " + e.getMessage(), 4, 16 );  
    }
  }


  private boolean isBackupEnabled()
  {
    // The flag is looked up on each execution, not cached in this job.
    return PropertiesManager.getInstance().getBooleanProperty( "server.embedded.db.backup.enabled", 
              Boolean.parseBoolean( "server.embedded.db.backup.enabled" ) );
  }
}
