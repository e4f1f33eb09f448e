package net.syralia.dp.webadmin;

import net.syralia.dp.webadmin.userprefs.Preference;
import net.syralia.dp.webadmin.userprefs.PreferenceManager;

/**
 * A console user as kept in the HTTP session ("user") and in the logged-on users list.
 * Preferences are read and stored per user name through PreferenceManager.
 */
public class User
{
	private String username;
	private String password;
	private String serverHostname;
	private String browserHostname;
	private String loginTime;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getServerHostname()
	{
		return serverHostname;
	}

	public void setServerHostname(String serverHostname)
	{
		this.serverHostname = serverHostname;
	}

	public String getBrowserHostname()
	{
		return browserHostname;
	}

	public void setBrowserHostname(String browserHostname)
	{
		this.browserHostname = browserHostname;
	}

	/**
	 * The login time as text, as written by SessionManager from the CMCUser row (a Timestamp,
	 * so "yyyy-mm-dd hh:mm:ss.f" and the text sorts in time order).
	 */
	public String getLoginTime()
	{
		return loginTime;
	}

	public void setLoginTime(String loginTime)
	{
		this.loginTime = loginTime;
	}

	/**
	 * @param className simple class name of the preference, e.g. "ListLengthPreference"
	 */
	public Preference getPreference(String className)
	{
		// Looked up under the current username, so setUsername must be called first. Two User
		// objects with the same name reach the same preferences.
		return PreferenceManager.getInstance().getPreference(username, className);
	}

	public void setPreference(Preference preference)
	{
		// Stored under the current username. This object keeps no copy of the preference.
		PreferenceManager.getInstance().setPreference(username, preference);
	}
}
