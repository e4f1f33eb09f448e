/*
 * Declares get/set pairs for a networked node that extends NetworkNode with a gateway id, firmware
 * and power details, radio addresses and signal level, identity fields, and four opaque bulk
 * payloads. It has no behaviour of its own, so implementations decide how values are stored.
 */
package net.syralia.dp.apisrvint;

import java.io.Serializable;
import java.util.Date;

public interface ZigbeeNode extends NetworkNode {

	public int getGatewayId();
	public void setGatewayId(int g);

	public String getFirmwareVersion();
	public void setFirmwareVersion(String s);
	public Date getLastUpdated();
	public void setLastUpdated(Date datetime);
	public String getPowerLevel();
	public void setPowerLevel(String power);
	public String getPowerSource();
	public void setPowerSource(String source);

	public boolean isSummary();
	public void setSummary(boolean flag);

	/**
	 * Bulk values go in as Serializable but come back as Object, so callers must cast to the type
	 * they stored. The same holds for state, bindings and descriptors.
	 */
	public Object getBulkSettings();
	public void setBulkSettings(Serializable bulk);

	public Object getBulkState();
	public void setBulkState(Serializable state);

	/**
	 * Addresses and the RSSI level are plain Strings, so this contract enforces no numeric or
	 * address format.
	 */
	public String getNetAddr();
	public void setNetAddr(String netAddr);
	public String getExtAddr();
	public void setExtAddr(String extAddr);
	public String getParentAddr();
	public void setParentAddr(String parentAddr);
	public String getRssiLevel();
	public void setRssiLevel(String rssi);

	public String getMfgId();
	public void setMfgId(String mfgId);

	public String getNodeId();
	public void setNodeId(String nodeId);

	public String getNodeType();
	public void setNodeType(String nodeType);

	public String getProfileId();
	public void setProfileId(String profileId);

	public Object getBulkBindings();
	public void setBulkBindings(Serializable bindings);

    public Object getBulkDescriptors();
	public void setBulkDescriptors(Serializable desc);
}
