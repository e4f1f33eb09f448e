/*
 * Sets up the server's logging at startup and tears it down at shutdown. A lazily created
 * singleton captures the original console streams and a Quartz scheduler. initialize() registers a
 * JMX logger bean, restarts Log and attaches named log destinations (db or cmc, core, console,
 * stats, emailN). Which destinations are attached depends on whether a database exists and on
 * system properties about the CMC. It then schedules a queue-flush job every second and, with a
 * database, a trimming job, diverts System.out and System.err into the log, and registers remote
 * stats and logs handlers. stop() undoes the console diversion, flushes the queue once more and
 * stops Log.
 */
package net.syralia.dp.main.init;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.appproto.RemoteApplicationProtocol;
import net.syralia.dp.db.CoreLogDestinationCMC;
import net.syralia.dp.db.CoreLogDestinationDB;
import net.syralia.dp.db.HandleLogsFromRemote;
import net.syralia.dp.db.HandleStatsFromRemote;
import net.syralia.dp.db.LogDestinationCMC;
import net.syralia.dp.db.LogDestinationDB;
import net.syralia.dp.db.LogsHandler;
import net.syralia.dp.db.StatDestinationCMC;
import net.syralia.dp.db.StatLogDestination;
import net.syralia.dp.db.StatsHandler;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.dp.mgmnt.Logger;
import net.syralia.dp.mgmnt.LoggerListener;
import net.syralia.dp.mgmnt.XMBeanFactory;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.AcceptAllLogFilter;
import net.syralia.util.log.CoreLogDestination;
import net.syralia.util.log.EmailLogDestination;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogPrintStream;
import net.syralia.util.log.SimpleLogFilter;
import net.syralia.util.log.SimpleLogFilterFactory;
import net.syralia.util.log.TextLogDestination;
import net.syralia.util.log.ThreadLogInfo;
import net.syralia.util.util.CollectionUtil;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Singleton: the constructor is private and callers obtain the shared object through
 * getInstance().
 */
public class LogInitializer implements JmxMBeanConstants {
    /**
     * Number of email notification groups; the default 0 turns email notification off entirely.
     */
    private static final String ELOG_GROUPS        = "log.email.groups";
    private static final int    ELOG_GROUPS_DEF    = 0;

    private static final String ELOG_SMTP_HOST     = "log.email.smtphost";
    private static final String ELOG_SENDERADDR    = "log.email.senderAddr";
    private static final String ELOG_SENDERNAME    = "log.email.senderName";
    private static final String ELOG_SUBJECT       = "log.email.subject";
    private static final String ELOG_SUBJECT_DEF   = "Digi DBP Server log message";

    /**
     * Prefix that is joined with a group index and a suffix, so group 2's recipients are read from
     * "log.email2.addrs".
     */
    private static final String ELOG_N             = "log.email";
    private static final String ELOG_ADDRS         = ".addrs";
    private static final String ELOG_SEVERITY      = ".severity";
    /**
     * Severity applied to an email group's filter only when that group's severity property is
     * missing or blank.
     */
    private static final int    ELOG_SEVERITY_DEF  = 8;
    private static final String ELOG_FORMAT        = ".format";
    private static final String ELOG_FORMAT_DEF    = "text";

    /**
     * Per-thread in-core buffer size handed to ThreadLogInfo; a value of 0 or below disables the
     * core destination.
     */
    private static final String CLOG_SIZE          = "log.core.size";
    private static final int    CLOG_SIZE_DEF      = 50;

    private static final String CLOG               = "log.core";
    private static final String CLOG_SEVERITY      = "log.core.severity";
    /**
     * Used only when log.core.severity is absent, overriding whatever severity the log.core filter
     * produced.
     */
    private static final int    CLOG_SEVERITY_DEF  = 8;

    /**
     * System property, not a properties-file entry; only the exact value "true" keeps System.out
     * and System.err undiverted.
     */
    public static final String     SERVER_CONSOLE_LOGGING = "server.console.logging";
    private static final String    TEXT_MESSAGE_WIDTH     = "server.log.textmessagewidth";
    
    // This is the Trim Interval in seconds
    private static final String    LOG_TRIM_INTERVAL      = "log.trim.interval";
    /**
     * Converted to milliseconds for the trigger, so the default 3600 becomes a repeat interval of
     * 3,600,000 ms.
     */
    private static final int       LOG_TRIM_INTERVAL_DEF  = 3600;
    
    // This is the Number of logs to to trim when the trim interval occurs, 0 disables the trimming
    private static final String    LOG_TRIM_NUMBER        = "log.trim.number";
    private static final int       LOG_TRIM_NUMBER_DEF    = 0;
    
    /**
     * System property; only a value equal to "false" after trimming stops logs and stats from
     * going to the CMC.
     */
    private static final String LOGS_STATS_TO_CMC_PROP = "server.send.logs.stats.to.cmc";
    private static final String CMC_NAME_PROP = "server.cmc.name";
    private static final String SERVER_NAME_PROP = "server.name";

    //Grouped job and trigger names
    private static final String JOB_QUEUE        = "Queue";
    /**
     * Fixed job and trigger names in group "Log" let each scheduling method unschedule the old
     * trigger before scheduling again, so repeated initialization does not collide on names.
     */
    private static final String TRIGGER_QUEUE    = "trQueue";
    private static final String JOB_TRIMMER      = "Trimmer";
    private static final String TRIGGER_TRIMMER  = "trTrimmer";
    private static final String LOG_GROUP        = "Log";

    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static LogInitializer instance = null;

    /**
     * Assigned by initializeDbLogging and initializeConsoleLogging; initialize() relies on this
     * before it adds the stats destination.
     */
    private Log log = null;

    /**
     * Captured in the constructor, before divertConsoleLogging can replace them, so the console
     * destination and restoreConsoleLogging use the real streams rather than a LogPrintStream.
     */
    private PrintStream originalStandardOut = null;
    private PrintStream originalStandardErr = null;

    /**
     * Obtained from a default StdSchedulerFactory and shared by the queue and trimming jobs and by
     * stop().
     */
    private Scheduler    scheduler          = null;

    /**
     * If no scheduler can be obtained, the error is logged and rethrown unchecked, so
     * getInstance() fails and no instance is stored.
     */
    private LogInitializer() {
        originalStandardOut = System.out;
        originalStandardErr = System.err;

        try {
	        SchedulerFactory sf = new StdSchedulerFactory();
	        scheduler = sf.getScheduler();
        } catch (SchedulerException e) {
            String m = "Unable to create LogInitializer: " + e.toString();
            Log.log(this, m, 4, 64);
            throw new RuntimeException(m);
        }    	      
    }

    public static LogInitializer getInstance() {
        if(instance == null)
            instance = new LogInitializer();

        return instance;
    }

    /**
     * Order matters: destinations are attached before Log.enqueueLogEntries, the flush job is
     * scheduled before console output is diverted, and the remote handlers are registered last.
     */
    public void initialize() {
        Log.log(this, "Invoking LogInitializer.");

        createLoggerMBean();

        Log.restart();
        
        initializeDbLogging();
        initializeCoreLogging();
        initializeConsoleLogging();

        //if there is a database always stats locally, otherwise check if should send stats to cmc
        if(DB.hasDatabase()) {
        	log.addLogDestination(new StatLogDestination());
        }
        else {
        	if(sendToCMC()) {
        		String cmcName = getName(CMC_NAME_PROP);
        		String serverName = getName(SERVER_NAME_PROP);
        		if(cmcName != null) {
        			Log.log(this, "Sending Statistics to CMC " + cmcName);
        			log.addLogDestination(new StatDestinationCMC(cmcName, serverName));
        		}
        		else
        			Log.log(this, "Cannot send statistics to CMC.  CMC not defined.", 4, 64);
        	}
        }

        // Runs after every destination above is attached and before the periodic job that
        // processes the queue is scheduled.
        Log.enqueueLogEntries();

        initializeLogProcessing();
        divertConsoleLogging();

        initializeEmailNotification();
        initializeLogTrimming();
        
        // All four handlers are registered on the same RemoteApplicationProtocol instance, each
        // followed by a confirmation log entry.
        StatsHandler statsh = new StatsHandler();
        RemoteApplicationProtocol app = RemoteApplicationProtocol.getInstance();
        app.register(statsh);
        Log.log(this, "Registered Remote Stats Handler.", 1, 576);
        
        LogsHandler logsh = new LogsHandler();
        app.register(logsh);
        Log.log(this, "Registered Remote Logs Handler.", 1, 576);
        
        HandleLogsFromRemote logsrh = new HandleLogsFromRemote();
        app.register(logsrh);
        Log.log(this, "Registered Receiver for Remote Logs.", 1, 576);
        
        HandleStatsFromRemote statsrh = new HandleStatsFromRemote();
        app.register(statsrh);
        Log.log(this, "Registered Receiver for Remote Stats.", 1, 576);
        
    }
    
    /**
     * The text destination writes to the saved original stderr, so after diversion its output does
     * not feed back into the log through LogPrintStream.
     */
    public void initializeConsoleLogging() {
        log = Log.getInstance();
        
        SimpleLogFilterFactory factory = new SimpleLogFilterFactory();
        TextLogDestination tld = new TextLogDestination(originalStandardErr);
        tld.setMessageWidth(PropertiesManager.getInstance().getNumericProperty(TEXT_MESSAGE_WIDTH, tld.getMessageWidth()));                  
        

        try {
            // The filter is built before the old "console" destination is removed, so bad filter
            // properties leave any existing console destination in place.
            SimpleLogFilter filter = factory.createFromProperties("log.console");
            log.removeLogDestination("console");
            log.addLogDestination("console", filter, tld);
        } catch(Exception ex) {
            Log.log(this, "Couldn't setup text logging - error in the filter properties: " + ex.getMessage(),
                    4, 576);
        }        
    }
    
    public void initializeDbLogging() {
        log = Log.getInstance();

        SimpleLogFilterFactory factory = new SimpleLogFilterFactory();
        
        String cmcName = getName(CMC_NAME_PROP);
        String serverName = getName(SERVER_NAME_PROP);

        // A database takes precedence; the CMC path is tried only when there is no database and
        // sending is allowed.
        if(DB.hasDatabase()) {
            Log.log(this, "Sending logs and stats to database.");
            LogDestinationDB ld = new LogDestinationDB();

            try {
                // The filter is created before removal, so a filter error keeps the previous "db"
                // destination attached.
                SimpleLogFilter filter = factory.createFromProperties("log.db");

                log.removeLogDestination("db");
                log.addLogDestination("db", filter, ld);
            } catch(Exception ex) {
                Log.log(this, "Couldn't setup DB logging - error in the filter properties: " + ex.toString(),
                        4, 576);
                ex.printStackTrace(System.err);
            }      	      
        }
        else if(sendToCMC()) {

    		// The CMC destination reuses the "log.db" filter settings; a null or blank CMC name
    		// only produces a warning and attaches nothing.
    		if(cmcName != null) {
    			Log.log(this, "Sending logs to CMC " + cmcName);
    			LogDestinationCMC ld = new LogDestinationCMC(cmcName, serverName);

	            try {
	                SimpleLogFilter filter = factory.createFromProperties("log.db");
	                log.removeLogDestination("cmc");
	                log.addLogDestination("cmc", filter, ld);
	            } catch(Exception ex) {
	                Log.log(this, "Couldn't setup logging to CMC - error in the filter properties: " + ex.toString(),
	                        4, 576);
	                ex.printStackTrace(System.err);
	            }
	
	    		
	    	}
	    	else
	    		Log.log(this, "Cannot send logs to CMC.  CMC not defined.", 4, 576);
    		
    	}
    }


    /**
     * The local variable shadows the log field, so this method leaves the field untouched.
     */
    public void initializeCoreLogging() {
        Log log = Log.getInstance();
        

        SimpleLogFilterFactory factory = new SimpleLogFilterFactory();
        PropertiesManager pm = PropertiesManager.getInstance();

        CoreLogDestination cdl = null;
        // The buffer size is passed to ThreadLogInfo even when it is 0 or negative, before the
        // enabled check.
        int bufferSize = pm.getNumericProperty(CLOG_SIZE, CLOG_SIZE_DEF);
        ThreadLogInfo.setBufferSize(bufferSize);

        // Removed unconditionally, so disabling core logging or any early return below leaves no
        // "core" destination.
        log.removeLogDestination("core");
        
        if(bufferSize > 0) {
            SimpleLogFilter dbfilter = null;
            SimpleLogFilter churlfilter = null;

            try {
                // Both filters must build: one from log.core properties and one from log.db
                // properties. A failure in either aborts core logging.
                churlfilter = factory.createFromProperties(CLOG);
                dbfilter = factory.createFromProperties("log.db");                
            } catch(Exception ex) {
                Log.log(this, "Couldn't setup In-core logging - error in the filter properties: " + ex.toString(),
                        4, 576);
                return;
            }

            // Checks for an absent property, not a blank one, so an explicitly set severity keeps
            // the value the factory read.
            if(pm.getProperty(CLOG_SEVERITY) == null)
                churlfilter.setSeverity(CLOG_SEVERITY_DEF);

            // The destination is registered with an accept-all filter; selection is done by the
            // two filters handed into the core destination itself.
            AcceptAllLogFilter acceptallfilter = new AcceptAllLogFilter();

            if(DB.hasDatabase()) {        	
                cdl = new CoreLogDestinationDB(bufferSize, churlfilter, dbfilter);
            }
            else if(sendToCMC()) {
	            String cmcName = getName(CMC_NAME_PROP);
	            String serverName = getName(SERVER_NAME_PROP);
            	
            	if(cmcName != null)
            		cdl = new CoreLogDestinationCMC(cmcName, serverName,  bufferSize, churlfilter, dbfilter);
            	else {
            		Log.log(this, "CMC name is not defined. In-core logging disabled.", 
                            4, 576);
            		return;
            	}
            		
            }
            else {
                Log.log(this, "No database or CMC is defined. In-core logging disabled.", 
                        4, 576);
                return;
            }

            // Reached only when cdl was assigned through the database branch or the CMC branch.
            log.addLogDestination("core", acceptallfilter, cdl);
            Log.log(this, "In-core logging enabled with buffer size of " + bufferSize + ".");
        } else
            Log.log(this, "In-core logging disabled.");
    }

    /**
     * Schedules the job that drains queued log entries every 1000 ms, replacing any earlier
     * trigger of the same name.
     */
    public void initializeLogProcessing() {
        try {
        	//send the queued logs every second (1000 ms)
	        int seconds = 1;
	        
	        scheduler.unscheduleJob(TRIGGER_QUEUE, LOG_GROUP);
	        
	        // The job class is loaded by name once and cached in a static field for later calls.
	        JobDetail logqueueJob = new JobDetail(JOB_QUEUE, LOG_GROUP, logQueueJobClass == null ? (logQueueJobClass = loadClass("net.syralia.util.log.LogQueueJob")) : logQueueJobClass);
	        // Starts now, has no end time and repeats indefinitely at seconds * 1000 ms.
	        SimpleTrigger trig = new SimpleTrigger(TRIGGER_QUEUE, LOG_GROUP, JOB_QUEUE, LOG_GROUP,
	        									   new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY, 
	        									   (seconds * 1000));
 	        
	        scheduler.scheduleJob(logqueueJob, trig);
	           		
	    } catch(Exception e) {
	    	Log.log(this, "Unable to schedule LogQueueJob: " +e.toString(), 4, 
	                576);
	    }
    }

    /**
     * Without a database the method returns before touching the scheduler, so any existing trimmer
     * trigger is left as it is.
     */
    public void initializeLogTrimming() {
    	//check if the Database is being used, if not don't setup for trimming
        if(!DB.hasDatabase())
            return ;
    	
        //check the Properties for the interval for when the Logs should be trimmed 
        PropertiesManager pm = PropertiesManager.getInstance();
        // Default 0 means no trimming job is scheduled.
        int numberToTrim = pm.getNumericProperty(LOG_TRIM_NUMBER, LOG_TRIM_NUMBER_DEF);
        int secondsToTrim = pm.getNumericProperty(LOG_TRIM_INTERVAL, LOG_TRIM_INTERVAL_DEF);
        //schedule the quartz job to trigger the to trim the Log
        try {
        	// If they have Number of Logs to Trim set to 0, then we don't want to trigger a job, so unschedule if it is running and return
        	//    as there is nothing else to really do.
            scheduler.unscheduleJob(TRIGGER_TRIMMER, LOG_GROUP);
        	// Because unscheduling happens first, setting the count to 0 and re-running this
        	// method cancels an active trimming job.
        	if(numberToTrim == 0) 
            	return; 
        	
	        JobDetail logTrimmerJob = new JobDetail(JOB_TRIMMER, LOG_GROUP, logTrimJobClass == null ? (logTrimJobClass = loadClass("net.syralia.dp.db.LogTrimJob")) : logTrimJobClass);
	        SimpleTrigger trig = new SimpleTrigger(TRIGGER_TRIMMER, LOG_GROUP, JOB_TRIMMER, LOG_GROUP,
	        									   new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY, 
	        									   (secondsToTrim * 1000));
	
 	        // The trim count reaches the job through its JobDataMap under the key "trimNumber".
 	        logTrimmerJob.getJobDataMap().put("trimNumber", numberToTrim); 	        
	        scheduler.scheduleJob(logTrimmerJob, trig);
	           		
        } catch(Exception e) {
        	Log.log(this, "Unable to schedule LogTrimmerJob: " +e.toString(), 4, 
	                576);
        }
        
    }
    
    
    /**
     * Builds one email destination per configured group, named "email0", "email1" and so on.
     */
    public void initializeEmailNotification() {
        Log log = Log.getInstance();
        int i;

        boolean errors = false;
        // Called with the pattern "email*" before the groups below are rebuilt.
        log.removeLogDestination("email*");

        int numberOfGroups;
        PropertiesManager pm = PropertiesManager.getInstance();

        numberOfGroups = pm.getNumericProperty(ELOG_GROUPS, ELOG_GROUPS_DEF);

        // Only exactly 0 disables notification. A negative count passes this check, runs the loop
        // zero times and still logs the enabled message.
        if(numberOfGroups == 0) {
            Log.log(this, "Log email notification disabled.");
            return;
        }

        // The host and sender address are both checked before returning, so a single run reports
        // every missing setting.
        String smtphost = PropertiesManager.getInstance().getProperty(ELOG_SMTP_HOST);
        if(smtphost == null) {
            Log.log(this, "Missing definition of SMTP Host in " + ELOG_SMTP_HOST, 
                    8, 16576);
            errors = true;
        }

        String senderaddr = PropertiesManager.getInstance().getProperty(ELOG_SENDERADDR);
        if(senderaddr == null) {
            Log.log(this, "Missing definition of sender address in " + ELOG_SENDERADDR, 
                    8, 16576);
            errors = true;
        }

        if(errors)
            return;

        SimpleLogFilterFactory factory = new SimpleLogFilterFactory();
        String sendername = PropertiesManager.getInstance().getProperty(ELOG_SENDERNAME);
        String subject    = PropertiesManager.getInstance().getProperty(ELOG_SUBJECT, ELOG_SUBJECT_DEF);

        // For example, a group count of 2 reads the log.email0.* and log.email1.* properties.
        for(i = 0; i < numberOfGroups; i++) {
            String addrs     = PropertiesManager.getInstance().getProperty(ELOG_N + i + ELOG_ADDRS);
            String severity  = PropertiesManager.getInstance().getProperty(ELOG_N + i + ELOG_SEVERITY);
            String format    = PropertiesManager.getInstance().getProperty(ELOG_N + i + ELOG_FORMAT, ELOG_FORMAT_DEF);

            ArrayList recipients = new ArrayList();

            // The comma-separated addresses are collected into recipients; a group with none is
            // skipped with a warning, and the remaining groups are still processed.
            if(addrs != null)
                CollectionUtil.addCommaSeparatedList(recipients, addrs);

            EmailLogDestination ld = null;
            SimpleLogFilter filter = null;

            if(addrs == null || recipients.size() == 0) {
                Log.log(this, "Missing email recipients " + ELOG_N + i + ELOG_ADDRS,
                        4, 16576);
                continue;
            }

            // Failure to construct a destination returns from the whole method, skipping later
            // groups and the enabled message.
            try {
                ld = new EmailLogDestination(recipients, format, smtphost, senderaddr, sendername, subject);
            } catch(Exception ex) {
                Log.log(this, "Couldn't set up email notification: " + ex.getMessage(), 8, 
                        16576);
                return;
            }

            try {
                filter = factory.createFromProperties(ELOG_N + i);

                //Always exclude these keywords from email notifications
                filter.setExclKeywords(65536);

                // The severity string is only tested for blankness here; when present, the filter
                // keeps the severity the factory read.
                if(severity == null || severity.trim().equals(""))
                    filter.setSeverity(ELOG_SEVERITY_DEF);
                
                log.addLogDestination("email" + i, filter, ld);
            } catch(Exception ex) {
                Log.log(this, "Couldn't setup Email logging - error in the filter properties: " + ex.getMessage(),
                        4, 16576);
            }
        }

        // Logged even if some groups were skipped for missing recipients or filter errors.
        Log.log(this, "Log email notification enabled, using SMTP host \"" + smtphost + "\".");
    }

    /**
     * Console streams are restored first so messages written during shutdown reach the real
     * console.
     */
    public void stop() {
        restoreConsoleLogging();
        Log.log(this, "Stopping Logger.");
    	
    	try {
    		//Run the queue job right now to ensure that no entries are lost
    		if(scheduler.getJobDetail(JOB_QUEUE, LOG_GROUP) != null) {
    			scheduler.triggerJob(JOB_QUEUE, LOG_GROUP);
    			scheduler.unscheduleJob(TRIGGER_QUEUE, LOG_GROUP);
    		}

    	} catch(SchedulerException e) {
    		Log.log(this, "Unable to stop Logger: " + e.toString(), 4,
    				576);
    	}

    	// Log is stopped after the final queue run has been requested.
    	Log.getInstance().stop();
    }

    public boolean isStopped() {
        return Log.isStopped();
    }

    public PrintStream getOriginalStandardOut() {
        return originalStandardOut;
    }

    public PrintStream getOriginalStandardErr() {
        return originalStandardErr;
    }

    /**
     * Registers a JMX bean described by "Logger.xml" and attaches a LoggerListener to its
     * notifications. Errors are logged and swallowed, so initialization continues without the
     * bean.
     */
    private void createLoggerMBean() {
        try {
            ObjectName loggerMxBeanName = XMBeanFactory.create("Configuration:name=Logger",
                                                               "Logger.xml",
                                                               new Logger());
            MBeanServer         mbs  = JmxAgent.getInstance().getServer();
            LoggerListener lsner = new LoggerListener();
            mbs.addNotificationListener(loggerMxBeanName, lsner, null, null);
        } catch(Exception ex) {
            Log.log(this, "Error creating the LoggerMBean: " + ex.toString(), 4, 576);
        }
    }

    /**
     * Output written to System.out and System.err is routed to the log as "out" and "err" unless
     * server.console.logging is exactly "true".
     */
    private void divertConsoleLogging() {
        if(!"true".equals(System.getProperty(SERVER_CONSOLE_LOGGING))) {
            System.setOut(new LogPrintStream("out"));
            System.setErr(new LogPrintStream("err"));
        }
    }

    private void restoreConsoleLogging() {
        System.setOut(originalStandardOut);
        System.setErr(originalStandardErr);
    }
    
    //return true unless logs and stats should not be sent to cmc
    private boolean sendToCMC() {
        // A missing property returns true. The comparison is case-sensitive after trimming, so "
        // false " disables sending while "FALSE" does not.
        if((System.getProperty(LOGS_STATS_TO_CMC_PROP) != null) && "false".equals(System.getProperty(LOGS_STATS_TO_CMC_PROP).trim())) {
			return false;
    	}
    	else
    		return true;
    }

    //return the proptery if it is defined and not empty, otherwise return null
    private String getName(String property) {
    	// A blank value yields null; a non-blank value is returned untrimmed, so " cmc1 " keeps
    	// its spaces.
    	String ret = null;
    	
    	String s = System.getProperty(property);
		if(s != null && s.trim().length() != 0) {
			ret = s;
		}
    
		return ret;
    }

    
    /**
     * With embrace.application.home set to "/opt/app" on a "/" separator, "x.properties" becomes
     * "/opt/app/prop/x.properties". Without that property, the bare filename is returned.
     */
    private String getPropFilePath(String filename) {
        String filepath;

        if(System.getProperty("embrace.application.home") != null)
            filepath = System.getProperty("embrace.application.home") +
                System.getProperty("file.separator") +
                "prop" +
                System.getProperty("file.separator") +
                filename;
        else
            filepath = filename;

        return filepath;
    }

    /**
     * Cached on first use by initializeLogProcessing and initializeLogTrimming respectively.
     */
    static Class logQueueJobClass;    
    static Class logTrimJobClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the catch(Exception)
     * blocks in the scheduling methods do not catch.
     */
    static Class loadClass(String className) {
	    try {
	        return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
