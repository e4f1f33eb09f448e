/*
 * create must run before stop, because stop uses the initiator that create stores.
 */
package net.syralia.dp.main;

import net.syralia.dp.apiint.ServerFactory;
import net.syralia.dp.apiint.ServerInitiator;

public class ServerConfig {

	private ServerInitiator server;
	
	public void create() {	
	   server = ServerFactory.create();	
	}
	
	public void stop() {
		server.stop();
	}
}
