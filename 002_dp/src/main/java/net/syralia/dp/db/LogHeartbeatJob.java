/*
 * Quartz job that checks the database, when one is configured, and then the remote API servlet
 * URL, and writes a single status line to the server log. Because it implements StatefulJob,
 * Quartz does not run two instances of it at the same time.
 */
package net.syralia.dp.db;

import java.text.MessageFormat;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.main.ServerStarter;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class LogHeartbeatJob implements Job, StatefulJob, PropertyConstants
{
	public LogHeartbeatJob ()
	{
	}

	public void execute (JobExecutionContext context)
			throws JobExecutionException
	{
		String	messError = null;
		String	message = "Server OK";
		String	port = PropertiesManager.getInstance().getProperty(
											"app.remote.port");
		String	bindIPaddr;

		// A non-blank bindIPaddr system property is used after trimming; if it is missing or
		// blank, the cluster host name is used instead.
		if (System.getProperty ("app.remote.bindIPaddr") != null
		    && System.getProperty ("app.remote.bindIPaddr").trim ().length () > 0)
		    bindIPaddr = System.getProperty ("app.remote.bindIPaddr").trim ();
		else bindIPaddr = ClusterManager.getInstance().getHostName();

		String	url = System.getProperty ("app.remote.protocol") + "://" + 
			bindIPaddr + ":" + (port.equals("0") ? "9443" : port) 
			+ "/sda/servlet/ApiHandler";

		// Checking database
		if (HeartbeatHandler.hasDatabase() 
			&& HeartbeatHandler.checkDatabaseAccess() == false)
			messError = "database";

		// Checking connection to the web server
		if (HeartbeatHandler.checkRemoteMessage(url) == false)
		{
			// Failures are joined in check order, so when both checks fail the message is "Server
			// error (database, webserver)".
			if (messError == null) messError = "webserver";
			else messError += ", webserver";
		}

		if (messError != null)
			message = (new MessageFormat("Server error ({0})"))
				.format (new Object[] {messError});

		ServerStarter.genServerLog(message);
	}

}
