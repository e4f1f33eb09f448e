package net.syralia.rm.operation;

import net.syralia.dp.api.EDPConnector;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.ispmgr.ISPManager;

/**
 * State that determines if the device is using an initial dialing profile.
 */
public class InitialDialingProfileChecker extends AbstractState
{
	private boolean initialProfile;
	
	
	public InitialDialingProfileChecker(StateMachine machine)
	{
		super(machine);
	}
	
	
	public boolean process()
	{
		Session session = machine.getSession();
		
		// Reset on every pass, so a machine that loops back through this state never reuses the
		// previous connection's answer.
		initialProfile = false;
		
		ISPManager mgr = getISPManager();
		
		if(mgr != null)
		{
			String did = getDialedNumber(session);
			
			if(did != null)
			{
				// Only reached with both an ISP manager and a dialed number; otherwise the device
				// is treated as not using the initial profile.
				initialProfile = mgr.isUsingInitialDialingProfile(did);
			}
		}
		
		machine.setState(trans.next(this));
		
		return true;  // for keep processing
	}


	/**
	 * Gets the dialed number from the EDPConnector.
	 */
	private String getDialedNumber(Session session)
	{
		EDPConnector connector = (EDPConnector)(session.getConnector("EDPConnectionControl"));
		
		return connector.getDialedNumber();
	}

	
	/**
	 * @return true if the device is using an inital dialing profile
	 */
	public boolean isInitialProfile()
	{
		return initialProfile;
	}

	
   /**
	* Gets the ISP manager extension from the ServerInfo.
	*/
   private ISPManager getISPManager()
   {
         // Null when no "ISPManager" extension is registered, which process() treats as "not
         // initial".
         return (ISPManager)(ServerInfo.getInstance().getExtension("ISPManager"));
   }
	
}
