/*
 * Quartz job that turns the connection statistics singleton into a ConnectionNumber sample, logs
 * it as a StatMessage and then resets the singleton for the next window. Being a StatefulJob, it
 * is not run concurrently with itself.
 */
package net.syralia.dp.connection;

import java.util.ArrayList;
import java.util.List;

import net.syralia.util.log.Log;
import net.syralia.util.log.StatMessage;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * Called by Quartz
 * 
 */
public class ConnectionStatisticsJob implements Job, StatefulJob { 
		   
    
	public void execute(JobExecutionContext context) throws JobExecutionException {

    	try {
        	ConnectionStatistics cs = ConnectionStatistics.getInstance();
        	if(cs.getSamplingSeconds() == 0) return; //no time has elapsed in the current interval
        	
        	// The peak, the connection-seconds up to now and the seconds since the last reset
        	// together form one sample.
        	ConnectionNumber cn = new ConnectionNumber(cs.max, cs.getIntegratedConcurrentConnections(), cs.getSamplingSeconds());
        	
        	List v = new ArrayList();
        	cn.toCanonical(v);
        	
        	StatMessage msg = new StatMessage(String.valueOf(System.currentTimeMillis()), v);
        	msg.setText(cn.toString());
    		Log.log(this, msg, 1, 32768);
        	
        	
        	// Reset only runs after the log call returns. If an exception is thrown, the figures
        	// keep accumulating into the next run.
        	cs.reset();
    		
    	}
		catch (Exception ex) {		
    		Log.log(this, "Unable to generate statistics: " + ex.toString(), 4, 32768);
    		// The false flag tells Quartz not to refire the job immediately.
    		throw new JobExecutionException(ex, false);
    	}
        
    }

    
}
