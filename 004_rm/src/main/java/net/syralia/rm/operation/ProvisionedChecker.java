/*
 * Decides whether the connecting device is provisioned, shows a not-provisioned message when it is
 * not, and then lets the transitioner choose the next state. isProvisioned first asks the
 * relationship manager. If the answer is no and auto-provisioning is on, it makes sure the
 * device's type is known, adds the device under a configured offering, and can also mark the
 * device restricted. The transitioner calls isProvisioned again to choose between disconnecting
 * and the restricted check, so a device added on the first call reads as provisioned on the
 * second.
 */
package net.syralia.rm.operation;

import java.util.Collection;
import java.util.Iterator;

import net.syralia.dp.api.Session;
import net.syralia.rm.application.Constants;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

/**
 * State that checks if the device is provisioned and if it is not,
 * disconnects the device and sends the appropriate error message
 * to the user.
 */
public class ProvisionedChecker extends AbstractState
{

	private Constants rmc;
	
	public ProvisionedChecker(StateMachine machine)
	{
		super(machine);
	}

	
	public boolean process()
	{
		if(!isProvisioned())
			displayNotProvisionedMessage();
			
		machine.setState(trans.next(this));
		
		return true;  // for keep processing
	}


	/**
	 * @return true if the device is provisioned
	 */
	public boolean isProvisioned()
	{
		boolean result = getRM().isProvisioned(getDID());

		// Auto-provisioning stays on unless rm.auto.provision holds something other than "true" in
		// any case; a missing property counts as true.
		if(result == false && autoProvisioningEnabled())
		{
			String deviceType = machine.getSession().getDeviceType();
			
			Log.log(this, "Trying to autoprovision device. id=" +
							  getDID() + ", type=" + deviceType);

			boolean autoproContinue = false;

			// If either the type lookup or addDeviceType throws, autoproContinue is still false,
			// so the device is not added.
			try
			{
				Collection deviceTypes = getRM().getDeviceTypeNames();
				Iterator it = deviceTypes.iterator();

				// attempt to find the device type
				while(it.hasNext())
				{
					Object type = it.next();
					if(deviceType.equals(type))
					{
						autoproContinue = true;
						break;
					}
				}

				// if we didn't find the device type, attempt to add it
				if(!autoproContinue)
				{
					getRM().addDeviceType(deviceType);
					autoproContinue = true;
				}

			}
			catch(Exception ex)
			{
				// don't react
			}

			if(autoproContinue)
			{
				DeviceIdentifier did = getDID();
				DeviceTypeInfo info = new DeviceTypeInfo(deviceType);
				String offeringToAssign = getAutoProvisionOfferingName(did, deviceType);

				try
				{
					getRM().addNewDevice(info, did, offeringToAssign);
					// result becomes true as soon as the device is added, so a failure in the
					// restriction step is only logged and the device still counts as provisioned.
					result = true;
					// Restriction happens only when rm.auto.provision.restricted is "true"; its
					// default is false.
					if(autoProvisionAsRestricted())
						getRM().restrictDevicesByRange(did, 1);
				}
				catch(Exception ex)
				{
					Log.log(this, "Auto-Provisioning error: " + ex.toString());
				}
			}
		}

		return result;
	}

	private boolean autoProvisioningEnabled()
	{
		return "true".equalsIgnoreCase(
   			PropertiesManager.getInstance().getProperty(
				"rm.auto.provision", "true"));
	}

	private String getAutoProvisionOfferingName(DeviceIdentifier did, String deviceType)
	{
		return PropertiesManager.getInstance().getProperty(
			"rm.auto.provision.offering", "DeviceManagement");
	}

	private boolean autoProvisionAsRestricted()
	{
		return "true".equalsIgnoreCase(
			PropertiesManager.getInstance().getProperty(
				"rm.auto.provision.restricted", "false"));
	}
	
	public void displayNotProvisionedMessage()
	{
		machine.display(getNotProvisionedMessage());
	}


	private String getNotProvisionedMessage()
	{
		return "Device is not provisioned";
	}
	
	
	private DeviceIdentifier getDID()
	{
		return getDID(machine.getSession());
	}


	private DeviceIdentifier getDID(Session session)
	{
		return getDID(session.getDeviceIdentifier());
	}


	private DeviceIdentifier getDID(String deviceID)
	{
		return new DeviceIdentifier(deviceID);
	}


	private RelationshipManager getRM()
	{
		return new RelationshipManager();
	}

}
