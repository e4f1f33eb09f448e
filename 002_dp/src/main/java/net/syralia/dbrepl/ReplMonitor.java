package net.syralia.dbrepl;

import java.util.Date;

import net.syralia.dp.api.Extension;
import net.syralia.dp.apicomp.ServerInfo;

/**
 * Monitor of the database replication targets, an extension registered as "ReplMonitor".
 * Targets are named by the replication target of a service.
 */
public abstract class ReplMonitor implements Extension
{
	/**
	 * The registered monitor.
	 *
	 * @throws IllegalArgumentException when none is registered: no target can be checked
	 */
	public static ReplMonitor getInstance()
	{
		// The cast fails if another kind of extension is registered under this name.
		ReplMonitor monitor = (ReplMonitor) ServerInfo.getInstance().getExtension("ReplMonitor");
		// Callers need no null check: a missing monitor throws instead.
		if (monitor == null)
			throw new IllegalArgumentException("No replication monitor registered");
		return monitor;
	}

	/**
	 * Waits until the target has replicated what is queued for it.
	 *
	 * @return whether it did
	 * @throws IllegalArgumentException for a target the monitor does not know
	 */
	public abstract boolean replicateTargetWait(String target);

	/** Status bits of the target. */
	public abstract int getStatus(String target);

	/** 1 replicating, 2 synchronizing, else idle. */
	public abstract int getActivity(String target);

	public abstract Date getLastReplication(String target);

	public abstract String getLastServer(String target);

	public abstract int getNbCompletedRequests(String target);

	public abstract int getNbLastCompletedRequests(String target);

	/** The last error of the target, or null. */
	public abstract ReplError getLastError(String target);

	public abstract void scanQueue(String target);

	/**
	 * Stopping and resuming act on one target only.
	 */
	public abstract void stopTarget(String target);

	public abstract void resumeTarget(String target);

	public abstract void resyncTarget(String target);

	public abstract void scanTargets();
}
