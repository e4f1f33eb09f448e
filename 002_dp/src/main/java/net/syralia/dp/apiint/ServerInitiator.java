package net.syralia.dp.apiint;

import net.syralia.dp.api.Server;

/**
 * Server that also exposes its service connection and can be stopped.
 */
public interface ServerInitiator extends Server {
    public ServiceConnection getServiceConnection();
    /**
     * All event dispatching and debug logging should be
     * shut down then the server shutdown
     */
	void stop();
}
