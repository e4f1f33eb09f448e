package net.syralia.util.db;

/**
 * Identifies a server: its cluster and its id within the cluster.
 */
public interface ServerIdentification
{
	/**
	 * Both ids are Strings.
	 */
	public String getClusterId();

	public String getServerId();
}
