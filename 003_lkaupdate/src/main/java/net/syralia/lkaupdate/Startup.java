/*
 * Registers this class under a fixed name and a mapped path on the shared ServerInfo, and installs
 * it as the new-connection strategy of the server for that name. shutdown removes the registration
 * and the path mapping. For each connection, execute reads the last known address from the
 * session's EDP connector, stores it for the device via DBHelperProxy, logs the outcome and ends
 * the session.
 */
package net.syralia.lkaupdate;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.Context;
import net.syralia.dp.api.EDPConnector;
import net.syralia.dp.api.PluginModule;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.connection.DBHelperProxy;
import net.syralia.util.log.Log;
import net.syralia.util.net.IPAddress;

public class Startup implements PluginModule, Strategy, Application
{
	private static final String NAME = "net.syralia.lka.update";
	private static final String PATH = "lka-update";

	public void pluginsLoaded()
	{
	}

	public void start()
	{
		ServerInfo si = getServerInfo();
		si.registerExtension(getName(), this);
		si.addMappedApplication(PATH, getName());
		si.getServer(getName()).setNewConnectionStrategy(this);
		Log.log(this, "Started "+getName()+".", 
			2, 66);
	}


	public void shutdown()
	{
		ServerInfo si = getServerInfo();
		si.unRegisterApplication(getName());
		si.removeMappedApplication(PATH);
	}


	private String getName()
	{
		return NAME;
	}


	public void execute(Context ctx)
	{
		Session session = ctx.getSession();
		DeviceMember dm = new DeviceMember(session.getDeviceIdentifier());

		log(session, "LKA Updater for device: "+dm);

		EDPConnector edpc = (EDPConnector)session.getConnector("EDPConnectionControl");
		String lstLKA = edpc.getLastKnownAddress();

		// A null address skips the update, but the session is still closed below.
		if (lstLKA!=null) {
			try {
				DBHelperProxy.updateLKA(dm, new IPAddress(lstLKA));
				log(session, "Updated LKA.");
			} catch (Exception e) {
				log(session, "Error updating LKA: "+e.toString());
			}
		} else {
			log(session, "LKA not available.");
		}

		session.done();
	}


	private void log(Session session, String sMsg)
	{
		// Every message is tagged with a DebugApp wrapping this instance.
		session.log(sMsg, new DebugApp(this));
	}


	private Server getServer(String s)
	{
		return ServerInfo.getInstance().getServer(s);
	}


	private ServerInfo getServerInfo()
	{
		return ServerInfo.getInstance();
	}
}
