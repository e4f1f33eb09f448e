package net.syralia.dp.db;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.Notifiable;
import net.syralia.util.db.Notifier;
import net.syralia.util.log.Log;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * This class implements a replicated table.
 * The table is maintained by the subclass through the put and remove methods.
 * Any changes to the table are replicated to other members of the cluster.
 * The table can be synchronized through the synchronize method.
 * A synchronization occurs when the subclass calls initialize.
 */
public abstract class ReplicatedTableManager implements Notifiable
  {
  /**
   * Read once when the class loads; changing the property later has no effect until restart.
   */
  protected static final boolean DEBUG = PropertiesManager.getInstance().getBooleanProperty("db.debug.repltable", false);
  private static final String NOTIFIABLE_ID = "net.syralia.dp.db.DeviceLocationManager";
  /**
   * Operation codes carried in ReplicationData.code; every cluster member must use the same
   * numbers.
   */
  private static final int ADD = 1;
  private static final int DEL = 2;
  private static final int SYNCREQ = 3;
  private static final int SYNCDATA = 4;
  private static final int DEL_SERVER_RECORDS = 5;
  private static final int REMOVE_FOREIGN = 6;
  private static final String JOB_RTABLE = "RTable";
  private static final String TRIGGER_RTABLE = "trRTable";

  private Notifier notifier = null;
  private HashMap table = null;
  private String server = null;
  /**
   * Per-instance counter; each outgoing message takes the next value so receivers can detect gaps.
   */
  private long seq = 0l;
  /**
   * Maps source server to the last sequence number accepted from it, as a Long.
   */
  private HashMap lastSeq = null;
  /**
   * Each inner map records which keys a given source has added, so that source's records can be
   * removed without scanning the whole table.
   */
  private HashMap keys = null;              //A map of source server to its map of keys
  private boolean sendData = false;

  static private ReplicatedTableManager rtm = null;


/**
 * Constructor
 * If a notifier exists, the topic is automatically registered
 */
  protected ReplicatedTableManager(Notifier notifier)
    {
	  table = new HashMap();
    lastSeq = new HashMap();
	  keys = new HashMap();
	  seq = 0l;
	  this.notifier = notifier;

	  // An explicit non-blank bind address wins over the cluster host name; this string identifies
	  // our records as ours in isMine and in removeForeign.
	  if( System.getProperty("app.remote.bindIPaddr") != null && System.getProperty("app.remote.bindIPaddr").trim().length() > 0 )
		  server = System.getProperty("app.remote.bindIPaddr").trim();
	  else
		  server = ClusterManager.getInstance().getHostName();

	  // Registration happens in the constructor, so notify can be called before the subclass
	  // finishes construction and calls initialize.
	  if( notifier != null )
		  notifier.register( this );
    }



  /**
   * This is called by the subclass once all of the members of the subclass have been instantiated.
   */
  protected void initialize()
    {
      synchronize();
    }


  /**
   * Inserts into the table.  If a notifier exists, this call will propogate
   * to the cluster; otherwise it will simply add the data to the
   * local map.
   */
  public synchronized void put( Object key, Object data )
    {
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: Put seq = " + seq );
		// Any pending sync snapshot is sent first so it gets a lower sequence number than this
		// change.
		genSynch();
		// seq++ hands out the current value and advances, so the first message carries 0, the next
		// 1, and so on.
		ReplicationData rdata = new ReplicationData( ADD, key, server, seq++, data );
		// With a notifier, the local table changes only when the broadcast arrives back through
		// notify; without one it is updated directly.
		if( notifier != null )
			notifier.notifyAll( getId(), rdata );
		else
			addRecord( rdata );
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: Put seq = " + seq + " DONE" );
    }


  /**
   * Removes from the table.  If a notifier exists, this call will propogate
   * to the cluster; otherwise it will simply remove the data from the
   * local map.
   */
  public synchronized void remove( Object key, Object data )
    {
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: remove seq = " + seq );
		genSynch();
		ReplicationData rdata = new ReplicationData( DEL, key, server, seq++, data );
		if( notifier != null )
			notifier.notifyAll( getId(), rdata );
		else
			delRecord( rdata );
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: remove seq = " + seq + " DONE" );
    }


  /**
   * Removes all the records that were added to the table by us
   */
  public synchronized void removeAll()
    {
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: remove all seq = " + seq );
		genSynch();
		// A null key with our own server as source tells receivers to drop everything this server
		// added.
		ReplicationData rdata = new ReplicationData( DEL_SERVER_RECORDS, null, server, seq++, null );
		if( notifier != null )
			notifier.notifyAll( getId(), rdata );
		else
			delServerRecords( rdata );
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: remove all seq = " + seq + " DONE" );
    }

  /**
   * Queries the local map and returns the list of data items stored
   * for the key, or null if there are none.
   */
  public List get( Object key )
    {
    	// Locks table, not this, so readers do not wait on put or remove while those broadcast.
    	synchronized( table )
    	{
	      ArrayList lst = (ArrayList)(table.get(key));
	      if( lst != null )
	        {
	        // Returns a new list of the payloads, so callers cannot change the stored list.
	        ArrayList ret = new ArrayList( lst.size() );
	        for( int i = 0; i < lst.size(); i++ )
	          {
	          ReplicationData rd = (ReplicationData)lst.get(i);
	          ret.add( rd.data );
	          }
	        return ret;
	        }
	      else
	      	return null;
	    }
    }


  abstract public String getId();

  /**
   * Subclass must return the synch job to use
   */
  abstract public Class getSynchJobClass();

  /**
   * Here we process items received from other servers.
   */
  public void notify( Serializable message)
    {
      // Throws ClassCastException if the message is not a ReplicationData.
      ReplicationData rdata = (ReplicationData)message;
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: notify, server = " + rdata.source + ", seq = " + rdata.seq+", code = " + rdata.code);
	 	//Only adds and deletes have their sequence number checked
	 	if( rdata.code != ADD && rdata.code != DEL && rdata.code != DEL_SERVER_RECORDS )
	 		lastSeq.put( rdata.source, new Long( rdata.seq ) );
	 	else
	 	{
	 		// Only ADD, DEL and DEL_SERVER_RECORDS are checked for gaps; the other codes just
	 		// advance the stored sequence for their source.
	 		Long l = (Long)lastSeq.get( rdata.source );
	 		long lastSeqSource;
	 		//If there isn't a last sequence number, set the last one to one less than
	 		//the current sequence number
	 		if( l == null )
	 			lastSeqSource = rdata.seq-1;
	 		else
	 			lastSeqSource = l.longValue();

	 		// With last 5 stored, only seq 6 is applied; seq 8 means a message was lost, so a
	 		// resync is scheduled and this one is dropped, leaving lastSeq at 5.
	 		if( rdata.seq != lastSeqSource + 1l )
	 		{
	 			// Without a notifier no resync is possible, so a gap is fatal.
	 			if( notifier == null )
	 				throw new IllegalStateException( "We are out of synch with  no notifier!" );
	 			scheduleSynch();
	 			Log.log( this, "ReplicatedTableManager: Sequence error, server = " + rdata.source +
	 				", seq = " + rdata.seq + ", lastSeqSource = " + lastSeqSource, 4, 16 );
	 			return;
	 		}
			lastSeq.put( rdata.source, new Long( rdata.seq ) );
	 	}

      // Errors are logged and not thrown so one bad message does not break delivery of later ones.
      try
        {
        switch( rdata.code )
          {
          case ADD:
            addRecord( rdata );
            break;
          case DEL:
            delRecord( rdata );
            break;
          case SYNCREQ:
          	scheduleSynch();
          	break;
          case SYNCDATA:
          	synchRecords( rdata );
          	break;
          case DEL_SERVER_RECORDS:
          	delServerRecords( rdata );
          	break;
          case REMOVE_FOREIGN:
          	removeForeign();
          	break;
          default:
            Log.log(this, "Illegal opcode: " + rdata.code, 4, 16);
            break;
          }
      	if( DEBUG )
	      	Log.log( this, "ReplicatedTableManager: notify() OK" );
        }
      catch( Exception e )
        {
        // The stack trace is written to a string so it lands in the same log entry.
        StringWriter sw = new StringWriter();
        e.printStackTrace( new PrintWriter( sw ) );
        String s = sw.toString();
        Log.log(this, "ERROR in notify(): " + s, 4, 16);
        }
    }


  /**
   * Synchronize our current list with the other cluster members.
   * First remove any non-local data that we still have in the table and then
   * send a request for everyone to send us their data.
   */
  public void synchronize()
    {
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: remove foreign seq = " + seq );
		// REMOVE_FOREIGN goes before SYNCREQ, so receivers drop stale foreign records before the
		// fresh snapshots arrive.
		genSynch();
		ReplicationData rdata = new ReplicationData( REMOVE_FOREIGN, null, server, seq++, null );
		if( notifier != null )
			notifier.notifyAll( getId(), rdata );
	 	if( DEBUG )
			Log.log(this, "ReplicatedTableManager: synchronize seq = " + seq );
		genSynch();
		rdata = new ReplicationData( SYNCREQ, null, server, seq++, null );
		if( notifier != null )
			notifier.notifyAll( getId(), rdata );
    }


  private void addRecord( ReplicationData rdata )
    {
      synchronized( table )
      {
        // A key holds a list because several servers can add records under the same key.
        ArrayList lst = (ArrayList)(table.get(rdata.key));
        if( lst == null )
          {
          lst = new ArrayList();
          table.put( rdata.key, lst );
          }
        lst.add( rdata );
	      if( DEBUG )
          {
	      	if( rdata.data instanceof DeviceLocation )
	      	{
	      		DeviceLocation dl = (DeviceLocation)rdata.data;
	      		Log.log(this, "ReplicatedTableManager: adding device " + rdata.key.toString() + ", app: " + dl.getApplication() + ", server: " + dl.getServer() );
	      	}
	      	else
	      		Log.log(this, "ReplicatedTableManager: adding record " + rdata.data.getClass().getName() + " for key " + rdata.key.toString() );
          }
        HashMap hm = (HashMap)keys.get( rdata.source );
        if( hm == null )
        	{
        	hm = new HashMap();
        	keys.put( rdata.source, hm );
        	}
        // Key mapped to itself; used as a set of the keys this source added.
        hm.put( rdata.key, rdata.key );
      }
    }


  private void delRecord( ReplicationData rdata )
    {
      synchronized( table )
      {
        HashMap hm = (HashMap)keys.get( rdata.source );
        // A delete for a key this source never added is ignored.
        if( hm == null || hm.get( rdata.key ) == null )
        	return;
        ArrayList lst = (ArrayList)(table.get(rdata.key));
        if( lst != null )
        {
          // Matching uses ReplEntry.equals on the payload; the data of every record under this key
          // must be a ReplEntry or the cast fails.
          for( int i = 0; i < lst.size(); i++ )
            {
            ReplEntry re = (ReplEntry)(((ReplicationData)(lst.get(i))).data);
            if( re.equals( rdata.data ) )
              lst.remove(i);
            }
          if( lst.size() == 0 )
            {
            table.remove(rdata.key);
            }
        }
      	if( DEBUG )
          {
      	if( rdata.data instanceof DeviceLocation )
      		{
      		DeviceLocation dl = (DeviceLocation)rdata.data;
      		Log.log(this, "ReplicatedTableManager: removing DeviceLocation for device " + rdata.key.toString() );
      		}
      	else
      		Log.log(this, "ReplicatedTableManager: removing record for key " + rdata.key.toString() );
          }
        // The source's key entry goes even if other records for the key from that source are still
        // in the list.
        hm.remove( rdata.key );
      }
    }


  /**
   * Remove the records the sending server has in the table because we received
   * a DEL_SERVER_RECORDS call.
   */
  private void delServerRecords( ReplicationData rdata )
    {
      synchronized( table )
      {
        HashMap hm = (HashMap)keys.get( rdata.source );
        if( hm == null )
        	return;
        Iterator it = hm.keySet().iterator();
        while( it.hasNext() )
        {
        	Object key = it.next();
        	ArrayList lst = (ArrayList)(table.get(key));
        	if( lst != null )
        	{
        		for( int i = 0; i < lst.size(); i++ )
        		{
        			ReplicationData rd = (ReplicationData)(lst.get(i));
        			// i-- after removing keeps the loop from skipping the element that moves into
        			// slot i.
        			if( rd.isMine( rdata.source ) )
              	  		lst.remove(i--);
        		}
	          	if( lst.size() == 0 )
	          	{
	            	table.remove(key);
	          	}
        	}
        }
        // Cleared after the walk, since removing keys while iterating the key set would throw
        // ConcurrentModificationException.
        hm.clear();
      }
    }


  /**
   * Synchronize our list with the received list of keys and objects.
   */
  private void synchRecords( ReplicationData rdata )
    {
      synchronized( table )
      {
		//This server originated the message already, ignore it (may have changed
		//since synch request was done)
      	if( server.equals( rdata.source ) )
      		return;

        HashMap hm = (HashMap)keys.get( rdata.source );
        if( hm == null )
        {
        	hm = new HashMap();
        	keys.put( rdata.source, hm );
        }

        //Remove all records with the sender as the source that we had
        Iterator it = hm.keySet().iterator();
        while( it.hasNext() )
        {
        	Object key = it.next();
        	ArrayList lst = (ArrayList)(table.get(key));
        	if( lst != null )
        	{
        		for( int i = 0; i < lst.size(); i++ )
        		{
        			ReplicationData rd = (ReplicationData)(lst.get(i));
        			if( rd.isMine( rdata.source ) )
              	  		lst.remove(i--);
        		}
	          	if( lst.size() == 0 )
	          	{
	            	table.remove(key);
	          	}
        	}
        }
        //Clear our keys...we will reset them
        hm.clear();

        //Add these records back in to our table
        java.util.List l = (java.util.List)rdata.data;
        for( Iterator i = l.iterator(); i.hasNext(); )
        {
          ReplicationData rd = (ReplicationData)i.next();
          ArrayList lst = (ArrayList)(table.get(rd.key));
          if( lst == null )
          {
            lst = new ArrayList();
            table.put( rd.key, lst );
          }
          lst.add( rd );
          hm.put(rd.key, rd.key);
        }
      }
      // Runs outside the lock; printTable returns at once unless DEBUG.
      printTable( rdata.source );
    }


  /**
   * Schedule a synchronization...
   */
  private void scheduleSynch()
  {
  	// Only the flag needs this lock; scheduling runs outside it.
  	synchronized( this )
  	{
  		sendData = true;
  	}

	try
	{
		SchedulerFactory schedFactory = new StdSchedulerFactory();
		Scheduler scheduler = schedFactory.getScheduler();
		// The previous trigger is removed first, so repeated sync requests collapse into one
		// pending job.
		scheduler.unscheduleJob(TRIGGER_RTABLE, "ReplTable");
		scheduler.scheduleJob(new JobDetail(JOB_RTABLE, "ReplTable", getSynchJobClass() ), new SimpleTrigger(TRIGGER_RTABLE, "ReplTable"));
	}
	catch( Exception e )
	{
  		Log.log(this, "Unable to schedule ReplicatedTableJob: " + e.toString(), 4, 16);
	}
  }


  /**
   * Generate a synchronization message containing all the native objects we have
   */
  protected void genSynch()
  {
  	// Test and clear happen together so two threads cannot both send the snapshot.
  	synchronized( this )
  	{
  		if( !sendData )
  			return;
  		sendData = false;
  	}
	if( DEBUG )
		Log.log(this, "ReplicatedTableManager: genSynch seq = " + seq );

	List l = new LinkedList();
	// The snapshot takes a sequence number but is filled after it is created; the list is still
	// empty at this point.
	ReplicationData rdata = new ReplicationData( SYNCDATA, null, server, seq++, l );

    // Only keys we added are scanned, and within them only records whose source is us.
    synchronized( table )
    {
    HashMap hm = (HashMap)keys.get( server );
    if( hm != null )
   	{
        Iterator it = hm.keySet().iterator();
        while( it.hasNext() )
        {
	    	Object key = it.next();
	    	ArrayList lst = (ArrayList)(table.get(key));
	    	if( lst != null )
	    	{
	    		for( int i = 0; i < lst.size(); i++ )
	    		{
	    			ReplicationData rd = (ReplicationData)(lst.get(i));
	    			if( rd.isMine( server ) )
	    				l.add( rd );
	    		}
	    	}
        }
   	}
    }

    if( notifier != null )
   		notifier.notifyAll( getId(), rdata );
    else
    	synchRecords( rdata );
  }


  /**
   * Print out the content of this table
   */
  private void printTable( String delta )
  {
  	// Casts keys to String, so it only works for tables with String keys.
  	if( !DEBUG )
  		return;
  	StringBuffer sb = new StringBuffer();
  	Iterator it = table.keySet().iterator();
  	sb.append( "Replication table after: " + delta+ "\n" );
  	while( it.hasNext() )
  	{
  		String key = (String)it.next();
  		sb.append( "\t" ).append( key ).append( "\n" );
    	ArrayList lst = (ArrayList)(table.get(key));
    	for( int i = 0; lst != null && i < lst.size(); i++ )
    	{
    		ReplicationData rd = (ReplicationData)(lst.get(i));
      		if( rd.data instanceof DeviceLocation )
      		{
      			DeviceLocation dl = (DeviceLocation)rd.data;
      			sb.append( "\t\t" ).append( dl.getServer() ).append( "\t" ).append( dl.getApplication() ).append( "\n" );
      		}
    	}
  	}
  	sb.append( "Replication table end\n" );
  	Log.log( this, sb.toString() );
  }


  /**
   * Remove all objects that do not belong to us.
   */
  public void removeForeign()
  {
      // Lists left empty stay in the table under their key; get then returns an empty list, not
      // null.
      synchronized( table )
      {
      Iterator it = table.keySet().iterator();
      while( it.hasNext() )
    	{
		String key = (String)(it.next());
    	ArrayList lst = (ArrayList)(table.get(key));
    	for( int i = 0; lst != null && i < lst.size(); i++ )
    	{
    		ReplicationData rd = (ReplicationData)(lst.get(i));
    		//Remove the record if it isn't ours
    		if( !server.equals( rd.source ) )
            	lst.remove(i--);
    	}
      	}
      }
  }

  
  /**
   * This may be used to retrieve our native objects if the list needs to be recomputed...
   */
  public List getNative()
  {
    // The result holds the full ReplicationData records, not just their data.
    ArrayList ret = new ArrayList();
    synchronized( table )
      {
      Iterator it = table.keySet().iterator();
      while( it.hasNext() )
    	  {
  		String key = (String)(it.next());
      	ArrayList lst = (ArrayList)(table.get(key));
      	for( int i = 0; lst != null && i < lst.size(); i++ )
    	{
    		ReplicationData rd = (ReplicationData)(lst.get(i));
    		if( server.equals( rd.source ) )
    	    	ret.add( rd );
    	}
      }
      }
    return ret;
  }
}
