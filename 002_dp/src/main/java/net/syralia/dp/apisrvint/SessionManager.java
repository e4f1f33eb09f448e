package net.syralia.dp.apisrvint;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.syralia.dp.db.CMCUser;
import net.syralia.dp.db.CMCUserSQLObj;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.webadmin.User;
import net.syralia.dp.webadmin.userprefs.ListLengthPreference;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

/**
 * Singleton session manager.
 * 
 * 1. Keep track of all the HTTP sessions
 * 2. When we are notified that it is time to time-out a session, we
 * go looking for it in the HashMap.
 * 3. Keep track of all the logged in users.
 *
 */
public final class SessionManager {
	/**
	 * Created lazily without synchronization, so two threads calling getInstance first at the same
	 * time could each build an instance.
	 */
	private static SessionManager instance = null;
    private HashMap map = null;
	private ConfigDB theDb = null;
    private String hostName = "unknown";
	
	/**
	 * Static flag kept apart from the singleton; this class only stores and returns it.
	 */
	private static boolean contextInitialized = false;

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	private SessionManager() { 
		hostName = ClusterManager.getInstance().getHostName();

		map = new HashMap();
		// Without a database theDb stays null and every user-tracking method below does nothing,
		// returning empty or false results.
		if (DB.hasDatabase()) {
			theDb = new ConfigDB();
		}
	}
	public synchronized void addSession (HttpSession session) {
		// Session timeout is configured in minutes
		PropertiesManager propMgr = PropertiesManager.getInstance();
		int sessionTimeout = propMgr.getNumericPropertyFromDB("webadmin.http.session.timeout", 30);
		// The property is in minutes; e.g. the default 30 gives 1800 seconds of allowed
		// inactivity.
		session.setMaxInactiveInterval(sessionTimeout * 60);
		map.put(session.getId(), session);
	}
	
	public synchronized void removeSession (HttpSession session) {
		// When the session expires, we also need to pull this user out of the db.
		removeUser(session.getId());
		map.remove(session.getId());
	}

	/**
	 * Not synchronized, unlike addSession and removeSession.
	 */
	public HttpSession getSession (String id) {
		return (HttpSession)map.get(id);
	}
	
	public void invalidateSession (String id) {
		HttpSession session = getSession(id);
		if (session != null) {
			try {
				// Invalidating an already invalidated session throws IllegalStateException, which
				// is ignored so the call is repeatable.
				session.invalidate();
			} catch (IllegalStateException ise) {
				// Ignore
			}
		}
	}
	
	/**
	 * With no database, or with multiple logins enabled, any session holding a user counts as
	 * logged on; otherwise the database must hold a row matching user, browser host, this server's
	 * host name and session ID.
	 */
	public boolean isLoggedOnUser (HttpServletRequest request) {

		// First, determine if there is a web admin user in the session.
		HttpSession session = request.getSession();
		User user = (User)session.getAttribute("user");
		
		String mulUserProp = PropertiesManager.getInstance().getPropertyFromDB("webadmin.multiple.login.enabled");
		boolean mulUser = "true".equalsIgnoreCase(mulUserProp);
		if (user != null) {
			if (theDb == null) {
				return true;
			}
			// If we are supporting multiple logins, don't check the database
			if (mulUser) {
				return true;
			}
			
			// Next, determine if the web admin user currently exists in our managed connectware set.
			CMCUserSQLObj qobj = new CMCUserSQLObj();
			qobj.setUserId(user.getUsername());
			ArrayList dbusers = theDb.cmcUser.getList(qobj);
			String browserHost = "unknown";
			try {
	            InetAddress remoteAddr = InetAddress.getByName(request.getRemoteAddr());
	            // Reverse lookup of the client address; if the lookup fails the name stays
	            // "unknown", which must then match the stored browser host.
	            browserHost = remoteAddr.getHostName();
	        } catch (UnknownHostException e1) {
	        }
			for (Iterator iter = dbusers.iterator(); iter.hasNext();) {
				CMCUser dbuser = (CMCUser)iter.next();
				// If we have a match by userid, hostname, and sessionid, the user is authorized.
				if (dbuser != null &&
					dbuser.getBrowserHost().equals(browserHost) &&
					dbuser.getFullName().equals(hostName) &&
					dbuser.getHttpSessionId().equals(request.getSession().getId())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public int getDisplayListLengthForUser (HttpServletRequest request) {
		// If its not in a preference (ie. can't find user in session) use 25.
		int displayLen = 25;
		// First, determine if there is a web admin user in the session.
		HttpSession session = request.getSession();
		User user = (User)session.getAttribute("user");
		if (user != null) {
			ListLengthPreference llp = (ListLengthPreference)user.getPreference("ListLengthPreference");
			// Assumes every user object carries a ListLengthPreference; a missing one throws
			// NullPointerException.
			displayLen = llp.getLength();
		}
		return displayLen;
	}
	
	/**
	 * Same match as the request version but without the multiple-login shortcut, and false
	 * whenever there is no database.
	 */
	public boolean isLoggedOnUser (String user, String hostname, String id) {
		boolean ret = false;
		if (theDb != null) {
			CMCUserSQLObj qobj = new CMCUserSQLObj();
			qobj.setUserId(user);
			ArrayList dbusers = theDb.cmcUser.getList(qobj);
			for (Iterator iter = dbusers.iterator(); iter.hasNext();) {
				CMCUser dbuser = (CMCUser)iter.next();
				// If we have a match by userid, hostname, and sessionid, the user is authorized.
				if (dbuser != null &&
					dbuser.getBrowserHost().equals(hostname) &&
					dbuser.getFullName().equals(hostName) &&
					dbuser.getHttpSessionId().equals(id)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public ArrayList getLoggedOnUsers() {
		ArrayList users = new ArrayList();
		if (theDb != null) {
			ArrayList dbusers = theDb.cmcUser.getList();
			for (int i=0; i<dbusers.size(); i++) {
				CMCUser dbuser = (CMCUser)dbusers.get(i);
				User webUser = new User();
				webUser.setUsername(dbuser.getUserId());
				webUser.setServerHostname(dbuser.getFullName());
				webUser.setBrowserHostname(dbuser.getBrowserHost());
				// A null login time throws NullPointerException here.
				webUser.setLoginTime(dbuser.getLoginTime().toString());
				users.add(webUser);
			}
		}
		return users;
	}

	/**
	 * Deletes every logged-on-user row recorded for this host, so earlier logins on this server
	 * are not counted afterwards.
	 */
	public void init() {
		if (theDb != null) {
			CMCUserSQLObj qobj = new CMCUserSQLObj();
			qobj.setFullName(hostName);
			ArrayList dbusers = theDb.cmcUser.getList(qobj);
			for (Iterator iter = dbusers.iterator(); iter.hasNext();) {
				CMCUser dbuser = (CMCUser)iter.next();
				if (dbuser != null) {
					theDb.cmcUser.delete(dbuser);
				}
			}
		}
	}

	/**
	 * Only removes rows of this host that carry the given session ID.
	 */
	public void removeUser (String id) {
		if (theDb != null) {
			CMCUserSQLObj qobj = new CMCUserSQLObj();
			qobj.setFullName(hostName);
			ArrayList dbusers = theDb.cmcUser.getList(qobj);
			for (Iterator iter = dbusers.iterator(); iter.hasNext();) {
				CMCUser dbuser = (CMCUser)iter.next();
				if (dbuser != null &&
					dbuser.getHttpSessionId().equals(id)) {
					 theDb.cmcUser.delete(dbuser);
				}
			}
		}
	}
	
	public void removeUser (String name, String hostname, String id) {
		if (theDb != null) {
			CMCUserSQLObj qobj = new CMCUserSQLObj();
			qobj.setUserId(name);
			ArrayList users = theDb.cmcUser.getList(qobj);
			for (Iterator iter = users.iterator(); iter.hasNext();) {
				CMCUser user = (CMCUser)iter.next();
				if (user != null &&
					user.getBrowserHost().equals(hostname) &&
					user.getFullName().equals(hostName) &&
					user.getHttpSessionId().equals(id)) {
					if (theDb.cmcUser.delete(user) == false) {
						Log.log(this, 
								"Error removing user name '" + name + "' from the database.",
								4, 160);
						
					}
				}
			}
		}
	}

	/**
	 * Removes users of every host from the database, but only invalidates the HTTP sessions held
	 * by this server.
	 */
	public void removeAllUsers() {
		if (theDb != null) {
			ArrayList users = theDb.cmcUser.getList();
			for (int i=0; i<users.size(); i++) {
				CMCUser user = (CMCUser)users.get(i);
				if (theDb.cmcUser.delete(user) == false) {
					Log.log(this, 
							"Error removing user '"+user.getUserId()+"' from the database.",
							4, 160);
				}
				
				if (hostName.equals(user.getFullName())) {
					Log.log(this,
							"User '"+user.getUserId()+"' has been logged out of session "+user.getHttpSessionId(),
							4, 160);
					invalidateSession(user.getHttpSessionId());
				}
			}
		}
	}
	
	public void addUser (String name, String hostname, String id) {
		if (theDb != null) {
			// hostName is this server's host name; the hostname parameter is the browser host.
			CMCUser user = new CMCUser(name, hostName, hostname, id, new Date());
			if (theDb.cmcUser.add(user, true) == false) {
				Log.log(this, "Error adding user name '" + name +
						"' to the database.", 4, 160);
			}
		}
	}

	public int getLoggedOnUsersCount() {
		int ret = 0;
        if (theDb != null) {
        	ret = theDb.cmcUser.getCount();;
        }
		return ret;
	}

	public static boolean isContextInitialized() {
		return contextInitialized;
	}

	public static void setContextInitialized(boolean contextInitialized) {
		SessionManager.contextInitialized = contextInitialized;
	}

}
