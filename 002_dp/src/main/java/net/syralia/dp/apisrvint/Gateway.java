/*
 * Read-and-write accessors for a gateway's device id and network id.
 */
package net.syralia.dp.apisrvint;

public interface Gateway {
	
	public String getDeviceId();
	
	public void setDeviceId(String id);
	
	public String getNetworkId();
	
	public void setNetworkId(String id);

}
