package net.syralia.dp.connection;

import net.syralia.protocol.common.ConnectionMechanism;

/**
 * Attributes of an application-initiated connection job, handed to JobManager.connect.
 * The scheduling policy and the connection mechanism default in JobManager when left null.
 */
public class AICConnectionAttributes
{
	private String deviceType;
	private String destinationPath;
	private SuccessCallback successCallback;
	private FailureCallback failureCallback;
	/**
	 * Only 0 and 1 are described; the value is stored as given.
	 */
	private int alreadyInProgressAction;
	private SchedulingPolicy schedulingPolicy;
	private ConnectionMechanism connectionMechanism;

	/**
	 * @param alreadyInProgressAction 0 = fail when the device is already connected, 1 = retry
	 */
	public AICConnectionAttributes(String deviceType, String destinationPath,
		SuccessCallback successCallback, FailureCallback failureCallback,
		int alreadyInProgressAction)
	{
		this.deviceType = deviceType;
		this.destinationPath = destinationPath;
		this.successCallback = successCallback;
		this.failureCallback = failureCallback;
		// Policy and mechanism are not constructor arguments: set them afterwards, or leave them
		// null for JobManager's defaults.
		this.alreadyInProgressAction = alreadyInProgressAction;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public String getDestinationPath()
	{
		return destinationPath;
	}

	public SuccessCallback getSuccessCallback()
	{
		return successCallback;
	}

	public FailureCallback getFailureCallback()
	{
		return failureCallback;
	}

	public int getAlreadyInProgressAction()
	{
		return alreadyInProgressAction;
	}

	public SchedulingPolicy getSchedulingPolicy()
	{
		return schedulingPolicy;
	}

	public void setSchedulingPolicy(SchedulingPolicy schedulingPolicy)
	{
		this.schedulingPolicy = schedulingPolicy;
	}

	public ConnectionMechanism getConnectionMechanism()
	{
		return connectionMechanism;
	}

	public void setConnectionMechanism(ConnectionMechanism connectionMechanism)
	{
		this.connectionMechanism = connectionMechanism;
	}
}
