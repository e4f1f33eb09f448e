package net.syralia.dp.attributes.handlers;

import net.syralia.appproto.RemoteApplicationProtocol;

/**
 * Handler manager
 */
public class HandlerManager {

	/**
	 * Registers the handlers with the RM
	 */
	public static void registerHandlers() {
		// Each handler is registered under its NAME constant; two handlers with the same name
		// would clash in the protocol.
		RemoteApplicationProtocol rm = getRM();
		rm.register(new SetMultiAttributes());
		rm.register(new SetSingleAttributes());
		rm.register(new GetMultiAttributes());
		rm.register(new GetSingleAttributes());
		rm.register(new RemoveMultiAttributes());
		rm.register(new RemoveSingleAttributes());
		rm.register(new DefineSingleAttributes());
		rm.register(new DefineMultiAttributes());
	}

	/** 
	 * Retrieves the remote application protocol
	 * @return the rm
	 */	
	private static RemoteApplicationProtocol getRM() {
		return RemoteApplicationProtocol.getInstance();
	}
}
