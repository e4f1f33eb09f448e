/*
 * Builds a plugin with a server protocol context, a connection mechanism and two transport
 * factories keyed "MT" and "MDH", then registers it with the shared protocol registry, as the
 * default plugin or under a caller-given name.
 */
package net.syralia.dp.edpconnection;

import net.syralia.dp.apicomp.ApplicationSecuritySource;
import net.syralia.dp.connection.ProtocolPluginRegistry;
import net.syralia.dp.connection.ServerProtocolContext;
import net.syralia.edp.server.DeviceProtocolFactory;
import net.syralia.edp.server.EDPTransportFactory;
import net.syralia.edp.server.EmbraceDeviceProtocolPlugin;
import net.syralia.edp.server.MDHTransportFactory;
import net.syralia.edp.server.MTConnectionMechanism;

public class EmbraceDeviceProtocol 
{
	
public EmbraceDeviceProtocol(){
		
		ProtocolPluginRegistry.getInstance().setDefaultPlugin(createPlugin());
	
}
		
	

public EmbraceDeviceProtocol(String protocolName)
{	
		ProtocolPluginRegistry.getInstance().add(protocolName, createPlugin());
}
	
	
private EmbraceDeviceProtocolPlugin createPlugin()
{	
		EmbraceDeviceProtocolPlugin edpPlugin = new EmbraceDeviceProtocolPlugin();
		edpPlugin.setName("Embrace Device Protocol");
		edpPlugin.setDescription("The Embrace Device Protocol");
		edpPlugin.setProtocolContext(new ServerProtocolContext());
		edpPlugin.setConnectionMechanism(new MTConnectionMechanism());
		edpPlugin.addTransportFactory("MT",new EDPTransportFactory());
		edpPlugin.addTransportFactory("MDH",new MDHTransportFactory());

                // This static call sets the security scheme source on DeviceProtocolFactory
                // itself, not on the plugin, and it runs again on every construction.
                DeviceProtocolFactory.setSecuritySchemeSource(
                    new ApplicationSecuritySource());
		
		return edpPlugin;
	}	
}
