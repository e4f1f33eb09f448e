package net.syralia.dp.connection;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.log.Log;

/**
 * Job: This is a Job (specifies the job attributes for a job)
 * 1) It is created by the JobManager
 * 2) It implements DeviceConnectionListener so that it knows when a device
 * connection has been established or disconnected, and will ask 
 * GeneralSchedulingPolicy to tell it when a ManagedDevice connection is ready
 * to be established.
 * 3) It implements the SchedulingPolicyListener interface so that it will be
 * asked to instantiate a DeviceConnection thread for each ManagedDevice
 */

public class Job implements AICConnector, DeviceConnectionListener,
                            SchedulingPolicyListener {
  
  // Constants
  public static final boolean DEBUG = true;
    
  /**
   * Limits polling when the device already has a connection. Retries count from 1, so there are at
   * most 4 sleeps of RETRY_INTERVAL seconds (20 s) before giving up.
   */
  public static final int MAX_RETRIES = 5;        
  public static final int RETRY_INTERVAL = 5;  
   
  //Job attributes
  private AICConnectionAttributes _ca = null;
  private String _jobID               = null;
  /**
   * _ids holds DeviceIdentifier objects, while the tracking lists and set below hold their
   * toString() forms, so every lookup compares strings.
   */
  private List _ids                   = null;
  
  //Flag set when Job executed and scheduler has decided which ipids need to be dispatched
  private boolean _schedulingDone = false;
  
  //HashSet to keep track of connection states of the agent
  private HashSet _activeConnections = new HashSet();  
  
  // ArrayList containing the ipids that need to be dispatched
  private ArrayList _dispatchList = new ArrayList();

  //ArrayList containing the ipids that have been dispatched but still need to conlclude
  private ArrayList _remainingIDsList = new ArrayList();
  
  
 /**
  * Constructor, requires name of the job , the ids on which the job needs
  * to be executed and the connection attributes
  * @param jobid - Name of the job
  * @param ids - List of device ids to connect
  * @param ca - connection attributes
  * @see AICConnectionAttributes
  */    

  public Job(String jobid, List ids,  AICConnectionAttributes ca) {
    _jobID = jobid;
    _ids = ids;
    _ca = ca;
    // The policy calls back into this job for connect and schedulingDone, and the global
    // connection manager notifies every listener. This is why the handlers below filter on
    // _dispatchList.
    _ca.getSchedulingPolicy().setAICConnector(this);
    _ca.getSchedulingPolicy().addSchedulingPolicyListener(this);
    
    DeviceConnectionManager.getInstance().addConnectionListener(this);
    
    //Need to initialize _dispatchList and  _remainingIDsList
    initializeLists();
  }
  

  /**
   * Executes the Job
   */

  public void execute() {
    // The schedule runs on its own thread, so execute returns at once and the JobManager or Quartz
    // thread that called it is not blocked.
    Thread t = new Thread(
      new Runnable() {
        public void run() {
          //run the job in a separate thread and then release so that other jobs from the job manager
          //can execute
          _ca.getSchedulingPolicy().executeSchedule();
        }
      }
    );
     
    t.setName(_jobID + "JobThread");

    t.start();
  }


  /**
   * Return set of active device connections for the job
   * @return set of device ids for which connection is active
   */

  public Set getActiveConnections() {
    return _activeConnections;
  }
  

/**
 * Lets scheduler know that the device can be connected to (asks scheduler to make a 'server connection request')
 * @param id - device id for which a new connection is initiated
 */
  public void newConnection(DeviceIdentifier id) {
  
    // Only devices this job dispatched and has not yet concluded are counted; connections made for
    // other jobs are ignored.
    if (_dispatchList.contains(id.toString()) && _remainingIDsList.contains(id.toString())) {
      //doing some debugging
      printJobDeviceIDs(_ids);
      
      synchronized(this) {
        // device id inserted into _activeConnections set to keep track of active connections
        _activeConnections.add(id.toString());
        _remainingIDsList.remove(id.toString());
      }


      // reset the device's error counter after a successful connection
      DBHelperProxy.resetAICErrorCount( id );
      
      // Runs after the device has moved from remaining to active and its error count has been
      // reset.
      SuccessCallback sb = _ca.getSuccessCallback();
      
      if (sb != null) {
        sb.onSuccess(id);
      }    
    }
  }
  
  
  /**
   * Ends one of this job's connections. The job removes itself once nothing is active or
   * remaining, scheduling is done, every id was dispatched and the policy is not timer based;
   * timer based jobs stay registered for their next firing.
   */
  public void lostConnection(DeviceIdentifier id) {
  
    if (_dispatchList.contains(id.toString())) {
      synchronized (this) {
        // the connection is over, so the device id is no longer remaining or active
        _remainingIDsList.remove(id.toString());
        _activeConnections.remove(id.toString());
        
        //checking if the job is timerbased
        if ( (_activeConnections.isEmpty()) && !_ca.getSchedulingPolicy().isTimerBased() && _schedulingDone && _ids.size() == _dispatchList.size() && _remainingIDsList.isEmpty() ) {
          //removing the job from the JobManager
   
          JobManager.getInstance().removeJob(_jobID);
        }
      }
      // Called outside the lock, and only for devices this job dispatched.
      _ca.getSchedulingPolicy().doneConnection(id);
    } 
  }
  
  
  
  /**
   * The device never connected, so it leaves only _remainingIDsList. The same removal rule as
   * lostConnection then applies.
   */
  public void onFailure(DeviceIdentifier id) {
    if ( _dispatchList.contains(id.toString()) && _remainingIDsList.contains(id.toString())) {
      synchronized (this) {
        // connection failed - so remove id from _remainingIDsList but not from active connections
        // as the device connection in this casew was not successful
        _remainingIDsList.remove(id.toString());
      
        if ( (_activeConnections.isEmpty()) && !_ca.getSchedulingPolicy().isTimerBased() && _schedulingDone && _ids.size() == _dispatchList.size() && _remainingIDsList.isEmpty() ) {
          JobManager.getInstance().removeJob(_jobID);
        }
      }
    }
    // Unlike lostConnection, this reports doneConnection even for ids this job did not dispatch.
    _ca.getSchedulingPolicy().doneConnection( id );
  } 
  
  
/**
 * This method is called by the SchedulePolicy when it is done executing its algo on the job
 */  
  public void schedulingDone() {
   // Until this is set the removal condition cannot hold, so a job is not removed while devices
   // still await dispatch.
   _schedulingDone = true;
  }
  
  
  /**
   * Starts a connection thread to make a server-related connection.
   * @param id DeviceIdentifier 
   */
 public void connect(DeviceIdentifier id) {
   String destinationPath = _ca.getDestinationPath();
   // Constructing the thread makes it the connection mechanism's state listener, replacing any
   // thread registered earlier.
   DeviceConnectThread dct = new DeviceConnectThread(this, id, destinationPath);
   
   dct.setName("DeviceConnectionThread" + id.toString());
   
   // put the id in _dispatchList to keep track of what ids have been dispatched
   synchronized(_dispatchList) {
     // Recorded before the thread starts, so the connection callbacks, which check _dispatchList,
     // recognise the device. This locks _dispatchList, not the job.
     _dispatchList.add(id.toString());
   }
   dct.start();
 }
 
 
 
 public void printStrList(List l) {
   Iterator iterator = l.iterator();
   
   while(iterator.hasNext()) {
     Log.log(this, "item :" + iterator.next());
   }
 }
 
  public void printJobDeviceIDs(List idsList) {
    Iterator i = idsList.iterator();
    Log.log(this, "********Job.....Jobs " + _jobID + " has following device IDs");
   
    while(i.hasNext()) {
      Log.log(this, "deviceID # :" + ((DeviceIdentifier)i.next()).toString());
    }
  }  
  
 
/**
 * This method makes sure that the lists(which keep track of dispatch) are initialized 
 * as the schedule can be run multiple times
 */
 
 public void initializeLists() {
  // Runs before each execution because a timer based schedule fires repeatedly. _remainingIDsList
  // is appended to without clearing, so an id left from an earlier run appears twice.
  synchronized (this) {
    if (!_dispatchList.isEmpty() ) {
      try
      {
        //just to be sure
        _dispatchList.clear();
      }
      catch (UnsupportedOperationException uoe)
      {
        // Fallback for a list whose clear is unsupported: removes the entries one at a time
        // through the iterator.
        for (java.util.Iterator lit = _dispatchList.iterator(); lit.hasNext() ;)
        {
          lit.remove();
        }   
      }
    }
    for (Iterator it = _ids.iterator(); it.hasNext() ; ) {
      _remainingIDsList.add(((DeviceIdentifier)it.next()).toString());
    }
  }
 }
  
  
    
 /**
  * inner class which instantiates a DeviceConnection and starts a thread
  * to dispatch it to make connection(s)
  * @see DeviceConnection
  */
  
  private static class DeviceConnectThread extends Thread implements ConnectionStateListener {
    /**
     * Thread that checks one device and hands it to the connection mechanism. Codes: -1
     * restricted, -2 timed out, -3 undefined, -4 still busy after retries, -5 no LKA, -6 protocol
     * error, -7 any other failure.
     */
    private DeviceIdentifier _deviceID = null;
    private boolean _retry = true;
    /**
     * Stays 0 until a check sets it; the catch block in run derives a code only when none was set.
     */
    private int _errorCode = 0;
    private String _errorStr = null;
    private String _url = null;
    private final Job outerJob;
    
    
    /**
     * Constructor 
     * @param dcmListener - the job this connection belongs to
     * @param id - the device to connect to
     * @param url - the destination path of the connection
     */
   
    public DeviceConnectThread(Job dcmListener, DeviceIdentifier id, String url) {
      outerJob = dcmListener;
      _deviceID = id;
      _url = url;
      dcmListener._ca.getConnectionMechanism().setConnectionStateListener(this);
    }
    
    /**
     * Method invoked when the thread is ordered to run
     */
    
    public void run() {
      
      int i = 0;
     	      
      try {
        DeviceConnection connection=null;
	      if(!DBHelperProxy.isDefined(_deviceID)) {
  	      _errorCode = -3;
  	      _errorStr = "Device id doesnt exist";
  	      throw new Exception("Device doesnt exist in DB");
        } else if(DBHelperProxy.isRestricted(_deviceID)) {
  	      _errorCode = -1;
  	      _errorStr = "Device is restricted";
          throw new Exception("Device is restricted");
        } else {
          Log.log(this, "*******Job..." + outerJob._jobID + " device " + _deviceID + " is enabled so proceeding with connection");
          
          while( _retry ) {
          	connection = DeviceConnectionManager.getInstance().getDeviceConnection(_deviceID); 
          	if( connection != null ) {
          		// With action 0 an existing connection fails the attempt at once; with action 1 it
          		// is polled up to MAX_RETRIES.
          		if(outerJob._ca.getAlreadyInProgressAction() == 0 ) {
          			_retry = false;
          			throw new Exception("Connection to the device already in progress");
          		} else if( outerJob._ca.getAlreadyInProgressAction() == 1 ) {
          			i++;
          			if ( i < MAX_RETRIES ) {
          				_retry = true;
        				Thread.sleep(RETRY_INTERVAL * 1000);
          			} else {
          				_retry = false;
          			}
          		}
          	} else {
          		_retry = false;
          	}
          }
          
          // A connection still present after polling means the device stayed busy.
          if( connection != null ) {
        	  _errorCode = -4;
  	          _errorStr = "Device failed to respond during the retries";
              throw new Exception("*************Job......\t" + getName() + " failed even after retries");          
          }
          
           
          String address = DBHelperProxy.getLKA(_deviceID);
          // A missing or empty LKA fails with -5 before any address lookup.
          if (address == null || address.equals("")) {
            _errorCode = -5;
  	        _errorStr = "Device unreachable since IP Address of the device is not known";
            throw new Exception("********Job.....LKA is not set for the ManagedDevice");     
          } else {
            // A host name here may need a DNS lookup. Its failure lands in the catch below as -7
            // unless the message contains "timed out".
            InetAddress lka = InetAddress.getByName(address);
            ConnectionProperties connProps = new ConnectionProperties();
            connProps.setDeviceIdentifier(this._deviceID);
            connProps.setURL(this._url);
            connProps.setInetAddress(lka);           
            outerJob._ca.getConnectionMechanism().connectImpl(connProps);
          }          
        }
      } catch(Exception e) {
        Log.log(this, "******** Job....ConnectionMechanism failed to connect to the device" +
                getName());        
        if( _errorCode == 0 ) {
          // Matched on the exception text, so only messages containing "timed out" map to -2.
          if( e.toString().indexOf("timed out") != -1 ) {
            _errorCode = -2;
  	        _errorStr = "Device not connected";
          } else {
            _errorCode = -7;
  	        _errorStr = "Device is busy or not listening";           
          }
        }
        // Incremented on every failure path, including undefined and restricted devices.
        DBHelperProxy.incrAICErrorCount( _deviceID );
        
        FailureCallback fcb = outerJob._ca.getFailureCallback();
        if(fcb != null) {
          fcb.onFailure( _deviceID, _errorCode, _errorStr );
        }
        
        //make sure this connection is no longer marked as part of a job any more (if it was)
        outerJob.onFailure(_deviceID);
      }
    }
   
   /**
    * Called by the connection mechanism when a connection fails after connectImpl. Follows the
    * same failure path as run, with code -6.
    */
   public void connectionFailed(DeviceIdentifier deviceID) {
     _errorCode = -6;
     _errorStr = "Protocol Error";
     DBHelperProxy.incrAICErrorCount( deviceID );
        
     FailureCallback fcb = outerJob._ca.getFailureCallback();
     if(fcb != null) {
       fcb.onFailure( deviceID, _errorCode, _errorStr );
     }
        
     //make sure this connection is no longer marked as part of a job any more (if it was)
     outerJob.onFailure(deviceID);
   }
   
   public void connectionComplete(DeviceIdentifier deviceID) {
   }
  }
  
/***********************************************************************/  
/* Getter/Setter section                                               */
/***********************************************************************/


  public String getJobID() {
    return _jobID;
  }
  
  public void setJobID(String jobID ) {
    this._jobID = jobID;
  }
  
  public List getDeviceIDs() {
    return this._ids;
  }
  
  public void setDeviceIDs(List ids) {
    this._ids = ids;
  }
  
  public AICConnectionAttributes getConnectionAttributes() {
    return this._ca;
  }
  
  public void setConnectionAttributes(AICConnectionAttributes ca) {
    this._ca = ca;
  }
}
