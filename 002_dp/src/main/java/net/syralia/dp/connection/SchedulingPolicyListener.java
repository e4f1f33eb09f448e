package net.syralia.dp.connection;

/*
  ********************************************
  SchedulingPolicyListener
  ********************************************
*/

/* The listener interface for receiving schedulingPolicy events.
* The class that is interested in processing a schedulingPolicy
* event implements this interface, and the object created
* with that class is registered with a SchedulingPolicy, using its
* addSchedulingPolicyListener method. When the
* scheduling policy event occurs, that object's schedulingDone method
* is invoked.
*/
public interface SchedulingPolicyListener {

	/**
	 * Indicate that all device connections scheduled by this scheduling policy are completed. 
	*/
	public void schedulingDone();
}
