/*
 * Shared entry point for adding protocol extensions. Installing an extension registers its
 * facility with the facilities registry and its connector class with the connector registry.
 * Registering a dispatcher builds a receiver for a named processor and installs it in the server's
 * dispatcher. The single instance, created on first use, holds the shared instances of both
 * registries.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.ConnectorRegistry;
import net.syralia.dp.api.DispatchableProtocolExtension;
import net.syralia.dp.api.InstallableProtocolExtension;
import net.syralia.dp.api.Receiver;
import net.syralia.dp.api.Server;
import net.syralia.dp.apicomp.ClassDispatcher;
import net.syralia.dp.apiint.Instantiator;
import net.syralia.edp.server.FacilitiesRegistry;
import net.syralia.edp.server.RegisteredFacility;

public class ProtocolComponentRegistry
{
	private static ProtocolComponentRegistry instance;
	private ConnectorRegistry connectors;
	private FacilitiesRegistry facilities;

	public static ProtocolComponentRegistry getInstance()
	{
		// The instance is created on the first call and the same one is returned after that.
		if (instance == null) instance = new ProtocolComponentRegistry();
		return instance;
	}

    private ProtocolComponentRegistry()
    {
	    connectors = EDPConnectorRegistry.getInstance();
	    facilities = FacilitiesRegistry.getInstance();
    }
    
    public void installProtocolExtension(InstallableProtocolExtension extension)
    {
    	installExtension(extension);
    }
    
    private void installExtension(InstallableProtocolExtension ext)
    {
		facilities.register(ext.getFacilityName(), new RegisteredFacility(ext.getFacilitySubchannel(), ext.getFacilityClassName()));
		connectors.register(ext.getConnectorName(), ext.getConnectorClassName());
    }
    /**
     * Holds the Processor class after registerDispatcher first loads it, so later registrations
     * skip the lookup.
     */
    static Class processorClass;
    public void registerDispatcher(Server server,
    		DispatchableProtocolExtension dispatcher)
    {
        // The receiver class is created through a constructor that takes a Processor, and it is
        // given the server's processor named by the extension.
        Receiver receiver = (Receiver)Instantiator.create(
        		dispatcher.getReceiverClassName(),
        		new Class[] { processorClass == null ? (processorClass = loadClass("net.syralia.dp.api.Processor")) : processorClass },
        		new Object[] { server.getProcessor(dispatcher.getProcessorName()) });
        
        // When Instantiator returns null, nothing is installed and the server's dispatcher is left
        // as it was.
        if (receiver != null) {
        	server.getDispatcher().install(new ClassDispatcher(receiver, dispatcher.getDispatchedClass()));
        }
    }
    static Class loadClass(String className)
    {
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is turned into NoClassDefFoundError, which is an Error, so callers
			// need no checked-exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
