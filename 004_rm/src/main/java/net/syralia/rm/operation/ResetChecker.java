package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

/*
 * State that determines if a device needs to be reset due to
 * new firmware loaded by the Firmware Loader Service.
 */
public class ResetChecker extends AbstractState
{
	private boolean needsReset;
	
	
	public ResetChecker(StateMachine machine)
	{
		super(machine);
	}
	
	
	public boolean process()
	{
		// Cleared on each pass so a previous answer is not reused.
		needsReset = false;
		
		Session session = machine.getSession();
		
		// The loader is optional; without one the device never needs a reset.
		if(getFirmwareLoader(session) != null)
			needsReset = getFirmwareLoader(session).needsReset();
		
		machine.setState(trans.next(this));
		
		return true;  // for keep processing
	}
	
	
	public boolean needsReset()
	{
		return needsReset;
	}
	
	
	private FirmwareLoader getFirmwareLoader(Session session)
	{
		// Looked up on each call, so it reflects whatever the firmware service last put in the
		// session.
		return (FirmwareLoader)(session.getProperty("firmware_loader"));
	}
}
