package net.syralia.util.db;

import java.io.Serializable;

/**
 * Serializable, so it can be passed through Java serialization. Both of its fields are Strings.
 */
public class ServerIdentificationImpl implements ServerIdentification, Serializable
{
	private String clusterId;
	private String serverId;

	public ServerIdentificationImpl(String clusterId, String serverId)
	{
		this.clusterId = clusterId;
		this.serverId = serverId;
	}

	public String getClusterId()
	{
		return clusterId;
	}

	public String getServerId()
	{
		return serverId;
	}
}
