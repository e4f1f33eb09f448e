package net.syralia.rm.operation;

import java.util.List;

import net.syralia.dp.api.Loggable;

/**
 * Determines the flow for the default states for the
 * Relationship Manager.
 * 
 * Each state will pass itself to the transition object and the
 * transition object will return the new state based on the state flow
 * method for that state.
 */
public class StateTransitioner
{
	/**
	 * Codes passed to the session when a connection is aborted, one per reason.
	 */
	private static final int
		NOT_REGISTERED = 5101, 
		INITIAL_PROFILE = 5102, 
		NO_ACCOUNTS = 5103, 
		NOT_PROVISIONED = 5104, 
		RESTRICTED = 5105,
		FATAL_ERROR = 5106;  // Fatal error disconnect code

	
   /**
	* Machine for this session.
	*/
   private StateMachine machine;


	public StateTransitioner(StateMachine machine)
	{
		this.machine = machine;
	}


	/**
	 * @return The first state to begin processing in the
	 *			 relationship manager.
	 */
	public State next()
	{
		return new ConnectionWaiter(machine);
	}


	public State next(AccountChecker state)
	{
		State result = null;

		// Determine the flow 
		int numAccounts = state.getNumberOfAccounts();

		if(numAccounts == 0)  // no accounts
		{
			result = new NoAccountHandler(machine);
		}
		else if(numAccounts == 1)  // only one account
		{
			// Exactly one account sends the device straight to its destinations without a menu.
			List destinations = state.createDestinationsFor(0);
			result = new DeviceRedirector(machine, destinations);
		}
		else // more than 1 account
		{
			// Two or more accounts need the user to pick one from the menu.
			result = new AccountSelectionWaiter(machine);
		}
		
		return result;
	}


	public State next(AccountSelectionWaiter state)
	{
		State result = null;

		// Determine the flow 
		if(state.selected())
		{
			List destinations = state.getDestinations();
			result = new DeviceRedirector(machine, destinations);
		}
		else // not yet selected
		{
			// Returning the same state keeps the machine waiting until a selection arrives.
			result = state;
		}
		
		return result;
	}


	public State next(ConfigChecker state)
	{
		State result = null;

		// Determine the flow 
		if(state.needsUpdate())
			result = new ConfigUpdater(machine);
		else 
			result = new ResetChecker(machine);
		
		return result;
	}


	public State next(ConfigUpdater state)
	{
		return new ConfigUpdateWaiter(machine);
	}


	public State next(ConfigUpdateWaiter state)
	{
		State result = null;
		
		// Determine the flow
		if(state.updateAborted())  // update aborted
			result = new DeviceResetter(machine);
		else if(state.updateComplete())  // config update complete
		{
			result = new ResetChecker(machine);
		}
		else  // config update not yet complete
		{
			// Staying in the same state keeps the machine waiting for the update to finish.
			result = state;
		}
		
		return result; 
	}


	public State next(ConnectionWaiter state)
	{
		return new ProvisionedChecker(machine);
	}


	public State next(DeviceDisconnector state)
	{
		return new Disconnected(machine);
	}


	public State next(DeviceRedirector state)
	{
		return new Disconnected(machine);
	}


	public State next(DeviceResetter state)
	{
		State result;
		
		// If the reset drops the connection, the flow ends; otherwise it carries on with the
		// dialing profile checks.
		if(state.willDisconnectOnReset())  // device will disconnect
		{
			// on reset
			result = new Disconnected(machine);
		}
		else  // device stays connected
		{
			result = new DialingProfileChecker(machine);
		}
		
		return result;
	}


	public State next(DialingProfileChecker state)
	{
		State result;  // state to transition to
		
		// Determine flow
		if(state.isInitialProfile() && !state.hasUpdatedProfile())
		{
			result = new NoDialingProfilesError(machine);
		}
		else
		{
			result = new InitialDialingProfileChecker(machine);
		}
		
		return result;
	}


	public State next(Disconnected state)
	{
		// Returning to ConnectionWaiter lets the same machine serve the device's next connection.
		return new ConnectionWaiter(machine);
	}


	public State next(FirmwareChecker state)
	{
		State result = null;

		// Determine the flow 
		if(state.needsUpdate())
			result = new FirmwareUpdater(machine);
		else 
			result = new ConfigChecker(machine);
		
		return result;
	}


	public State next(FirmwareCompleteWaiter state)
	{
		State result = null;
		
		// Determine the flow
		if(state.updateAborted())  // update aborted
			result = new DeviceResetter(machine);
		else if(state.updateComplete())  // firmware update complete
		{
			result = new ConfigChecker(machine);
		}
		else  // firmware update not yet complete
		{
			result = state;
		}
		
		return result; 
	}


	public State next(FirmwareUpdater state)
	{
		return new FirmwareCompleteWaiter(machine);
	}


	public State next(FirstTimeConnected state)
	{
		return new FirmwareChecker(machine);
	}


	public State next(FirstTimeConnectedChecker state)
	{
		State result = null;
		
		// Determine the flow 
		if(state.isFirstTime())
			result = new FirstTimeConnected(machine);
		else  // has connected before 
			result = new NotFirstTimeConnected(machine);
		
		return result;
	}


	public State next(InitialDialingProfileChecker state)
	{
		State result;  // state to transition to
		
		// Determine flow
		if(state.isInitialProfile())
		{
			String message = "Disconnecting device using initial dialing profiles.";

			log(message);
			// The device is disconnected while still on the initial profile.
			logConnectionAborted(INITIAL_PROFILE, message);

			result = new DeviceDisconnector(machine);
		}
		else
		{
			result = new AccountChecker(machine);
		}

		return result;
	}


	public State next(NoAccountHandler state)
	{
		// go to the device redirector to send the device 
		// to the default destination
		List destinations = state.createDefaultDestinations();
		return new DeviceRedirector(machine, destinations);
	}


	public State next(NoDialingProfilesError state)
	{
		return new InitialDialingProfileChecker(machine);
	}


	public State next(NotFirstTimeConnected state)
	{
		return new FirmwareChecker(machine);
	}


	public State next(ProvisionedChecker state)
	{
		State result;  // state to transition to
		
		// Determine flow
		if(state.isProvisioned() == false) // not provisioned
		{
			String message = "Disconnecting unprovisioned device.";

			log(message);
			logConnectionAborted(NOT_PROVISIONED, message);

			result = new DeviceDisconnector(machine);
		}
		else
		{
			result = new RestrictedChecker(machine);
		}

		return result;
	}


	public State next(RegisteredChecker state)
	{
		State result;  // state to transition to
		
		// Determine flow
		if(state.registrationRequired() && !state.isRegistered())
		{
			String message = "No accounts defined and registration is required";
			
			log(message);
			logConnectionAborted(NO_ACCOUNTS, message);
			
			result = new DeviceDisconnector(machine); 
		}
		else
		{
			result = new FirstTimeConnectedChecker(machine);
		}
		
		return result;
	}


	public State next(RestrictedChecker state)
	{
		State result;  // state to transition to
		
		// Determine flow
		if(state.isRestricted()) // device is restricted
		{
			String message = "Disconnecting restricted device.";

			log(message);
			logConnectionAborted(RESTRICTED, message);

			result = new DeviceDisconnector(machine);
		}
		else
		{
			result = new RegisteredChecker(machine);
		}

		return result;
	}


	public State next(ResetChecker state)
	{
		State result = null;
		
		// Determine the flow 
		if(state.needsReset())
			result = new DeviceResetter(machine);
		else 
			result = new DialingProfileChecker(machine);
		
		return result;
	}


	/**
	 * @return a DeviceDisconnector in order to
	 *	 disconnect the device due to a fatal error.
	 */
	public State abort(Exception ex)
	{
		// Any fatal error is logged with the FATAL_ERROR code and the device is disconnected.
		String message = "Disconnecting due to fatal error: " + ex.toString();
		
		log(message);
		logConnectionAborted(FATAL_ERROR, message); 
		
		return new DeviceDisconnector(machine);
	}


	private void logConnectionAborted(int code, String message)
	{
		machine.getSession().logConnectionAborted(code, message);
	}


	private void log(String text)
	{
		machine.log(text);
	}


	private void log(Loggable loggable)
	{
		machine.log(loggable);
	}
}
