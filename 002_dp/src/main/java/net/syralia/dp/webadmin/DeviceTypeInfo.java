package net.syralia.dp.webadmin;

import java.util.List;

/**
 * One device type row: its name, how many devices use it and one bean per registered plugin
 * action.
 */
public class DeviceTypeInfo {

	private String type = null;

	private int deviceNum;

	
	/**
	 * Entries follow the order of the registered plugin actions.
	 */
	private List pluginBeans = null;

	//getters and setters
	public String getDeviceType() {
		return type;
	}

	public void setDeviceType(String type) {
		this.type = type;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(int deviceNum) {
		this.deviceNum = deviceNum;
	}


	/**
	 * Gets the pluginBeans.
	 * @return Returns a List
	 */
	public List getPluginBeans() {
		return pluginBeans;
	}

	/**
	 * Sets the pluginBeans.
	 * @param pluginBeans The pluginBeans to set
	 */
	public void setPluginBeans(List pluginBeans) {
		this.pluginBeans = pluginBeans;
	}

}
