/*
 * Holds one replication target's row as mutable bean state: the key string, activity and status
 * codes, update counters, the last replication time and DMS value, and details of the last error.
 * Instances come either from the one-argument constructor for a new entry or from the full
 * constructor. ReplTargetsDB.buildObject calls the full constructor with result-set columns in
 * DB_ELEMENTS order, and ReplTargetsDB.getElementObjects reads the same values back through the
 * getters.
 */
package net.syralia.dp.db;

import java.util.Date;

import net.syralia.util.db.IdbObj;

/**
 * A replication target.
 */
public class ReplTargets implements IdbObj
    {
    protected String target;
    protected int		activity;
    protected Date		lastReplication;
    protected String lastDMS;
    protected int status;
    /**
     * Declared before updates here, but the full constructor and the DB column order both take
     * updates first, so callers must pass arguments by parameter position rather than by field
     * order.
     */
    protected int updatesSinceErr;
    protected int updates;
    protected String errorMsg;
    protected String errorDet;
    protected String errorReas;
    protected int errorHttp;
    protected String errorDMS;
    protected Date errorTime;


    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    /**
     * Constructor for creating a new ReplTarget in the DB:
     */
    public ReplTargets( String target )
    {
      // New entries start with activity and status at 1, both counters and errorHttp at 0, and
      // every date and string field null, so a fresh row carries no replication or error history.
      this( target, 1, null, null, 1, 0, 0, null, null, null, 0, null, null);
    }


    /**
     * Constructor for retrieving data from DB
     */
    public ReplTargets( String target, int activity, Date lastReplication, String lastDMS,
                        int status, int updates, int updatesSinceErr,
                        String errorMsg, String errorDet, String errorReas, int errorHttp, String errorDMS, Date errorTime )
    {
	// Copies each argument straight into its field without any checks, so null dates and strings
	// stay null.
	this.target				=	target;
    this.activity	    	=	activity;
    this.lastReplication	=	lastReplication;
    this.lastDMS			=	lastDMS;
    this.status       = status;
    this.updates      = updates;
    this.updatesSinceErr = updatesSinceErr;
    this.errorMsg			=	errorMsg;
    this.errorDet	    	=	errorDet;
    this.errorReas    = errorReas;
    this.errorHttp    = errorHttp;
    this.errorDMS     = errorDMS;
    this.errorTime    = errorTime;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Getters for java-bean-properties (public)

    public String getName()
    {
		// Returns the same key as getTarget, so setTarget also changes the name.
		return target;
    }

    public int getActivity()	{return activity;}
    public String getErrorDMS() {return errorDMS;}
    public String getErrorMsg()	{return errorMsg;}
    public Date getErrorTime(){return errorTime;}
    public String getLastDMS()	{return lastDMS;}
    public void setLastDMS(String lastDMS)  {this.lastDMS=lastDMS;}
    public Date getLastReplication(){return lastReplication;}
    public void setLastReplication( Date lastReplication ) {this.lastReplication = lastReplication;}
    public int getStatus() {return status;}
    public void setStatus(int status) {this.status = status;}
    public String getTarget()   {return target;}
    public void setTarget(String target) {this.target = target;}
    public int getUpdatesSinceErr() {return updatesSinceErr;}
    public void setUpdatesSinceErr(int updatesSinceErr) {this.updatesSinceErr = updatesSinceErr;}
    public int getUpdates() {return updates;}
    public void setUpdates(int updates) {this.updates = updates;}
    public String getErrorDet() { return errorDet;}
    public int getErrorHttp() { return errorHttp; }
    public String getErrorReas() { return errorReas; }
    public void setActivity(int activity) { this.activity = activity; }
    public void setErrorDet(String errorDet) {this.errorDet = errorDet;}
    public void setErrorDMS(String errorDMS) {this.errorDMS = errorDMS;}
    public void setErrorHttp( int errorHttp ) {this.errorHttp = errorHttp;}
    public void setErrorMsg( String errorMsg ) {this.errorMsg = errorMsg;}
    public void setErrorReas( String errorReas ) {this.errorReas = errorReas;}
    public void setErrorTime( Date errorTime ) {this.errorTime = errorTime;}
    }
