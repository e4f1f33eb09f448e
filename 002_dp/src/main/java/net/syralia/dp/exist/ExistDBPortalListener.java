package net.syralia.dp.exist;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.syralia.util.log.Log;

/**
 * Starts the XML database portal with the console (web.xml listener): connects ExistDBPortal to
 * the database and gives each administrator, group and device its user and collections there.
 */
public class ExistDBPortalListener implements ServletContextListener
{
	public void contextInitialized(ServletContextEvent event)
	{
		// synchWithExist runs only if init returns normally. A failure in either is logged and
		// does not stop the console from starting.
		try
		{
			ExistDBPortal.init();
			ExistDBPortal.synchWithExist();
		}
		catch (Exception e)
		{
			Log.log(this, "The XML database could not be started: " + e, 4, 6144);
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
	}
}
