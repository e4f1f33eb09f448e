package net.syralia.rm.operation;

import java.util.List;

import net.syralia.dp.ddi.DDIEvent;
import net.syralia.dp.ddi.DDIEventListener;
import net.syralia.rm.facade.DeviceAccount;

/**
 * Listens for the response from the device on the menu selection.
 * When a response is received from the device, the calling	
 * AccountSelectionWaiter is notified that the selection has been made.
 * 
 */
public class MenuSelectionListener implements DDIEventListener
{
	private AccountSelectionWaiter waiter;
	private DeviceAccount account;


	public MenuSelectionListener(AccountSelectionWaiter waiter, DeviceAccount account)
	{
		this.waiter = waiter;
		this.account = account;
	}

	
	public void handleEvent(DDIEvent event)
	{
		// Any event counts as the selection: the event is ignored and the destinations always come
		// from the account fixed at construction.
		waiter.selectionReceived(createDestinationList(account));
	}


	private List createDestinationList(DeviceAccount account)
	{
		// Destinations are built from the account's service and name.
		return Destination.create(account.getService(), account.getName());
	}
	
}
