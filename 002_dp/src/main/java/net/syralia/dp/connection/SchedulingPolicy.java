package net.syralia.dp.connection;

import java.util.Date;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * Abstract Interface to be implemented by Scheduling
 * policy classes.  
 *
 * Policies for scheduling such as dynamic/static 
 * timeslot assignment and all its configurable parameters 
 * does not include the algorithms for optimizing 
 *
 */
public interface SchedulingPolicy {
    /**
     * Runs the schedule; when all scheduled connections finish, notifySchedulingDone is expected
     * to reach the registered listeners.
     */
    public void executeSchedule();
    public void setAICConnector(AICConnector aicc);
    public void doneConnection(DeviceIdentifier devId);
    public void addSchedulingPolicyListener(SchedulingPolicyListener spl);
    public void notifySchedulingDone();
    
    // interface for timer policies only!!!
    // these only make sense for the timer scheduling policies
    public boolean isTimerBased();
    public Date getStartTime();
    public long getRepeatPeriod();
}
