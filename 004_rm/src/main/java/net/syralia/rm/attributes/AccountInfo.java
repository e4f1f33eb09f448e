package net.syralia.rm.attributes;

import net.syralia.rm.facade.DeviceIdentifier;

/**
 * One account of a device as it is stored in the custom attributes (the persisted form of
 * facade.DeviceAccount). Two accounts are equal when they have the same device and name.
 */
public class AccountInfo
{
	private String deviceID;
	private String name;
	private String serviceName;
	private String userName;
	private String userPassword;
	private String info;

	/**
	 * Only device and name are given; the other fields stay null until set.
	 */
	public AccountInfo(String deviceID, String accountName)
	{
		this.deviceID = deviceID;
		this.name = accountName;
	}

	public String getDeviceID()
	{
		return deviceID;
	}

	public DeviceIdentifier getDeviceIdentifier()
	{
		return new DeviceIdentifier(deviceID);
	}

	public String getName()
	{
		return name;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserPassword()
	{
		return userPassword;
	}

	public void setUserPassword(String userPassword)
	{
		this.userPassword = userPassword;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof AccountInfo))
			return false;
		AccountInfo a = (AccountInfo) o;
		// Device IDs compare ignoring case, names exactly. String.valueOf turns null into "null",
		// so two null IDs are equal.
		return String.valueOf(deviceID).equalsIgnoreCase(String.valueOf(a.deviceID))
				&& String.valueOf(name).equals(String.valueOf(a.name));
	}

	public int hashCode()
	{
		// Upper-casing the ID keeps IDs that differ only in case on the same hash, as equals
		// requires.
		return String.valueOf(deviceID).toUpperCase().hashCode() ^ String.valueOf(name).hashCode();
	}

	public String toString()
	{
		// The password is left out.
		return deviceID + ":" + name + ":" + serviceName + ":" + userName + ":" + info;
	}
}
