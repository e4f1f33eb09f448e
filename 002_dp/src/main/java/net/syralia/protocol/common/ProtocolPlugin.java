package net.syralia.protocol.common;

/**
 * Base of the device protocol plug-ins registered in the server's
 * ProtocolPluginRegistry. A plug-in accepts device connections between
 * start() and stop() and hands them to the DeviceConnectionManager.
 */
public abstract class ProtocolPlugin {

	private String name;
	private String description;
	/**
	 * Created with the plug-in, so getDeviceIdentifierFactory never returns null unless a subclass
	 * overrides it.
	 */
	private DeviceIdentifierFactory identifierFactory = new DeviceIdentifierFactory();

	/**
	 * Null until setName is called.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Returns the factory for the device identifiers of this protocol. */
	public DeviceIdentifierFactory getDeviceIdentifierFactory() {
		return identifierFactory;
	}

	/** Returns the mechanism the server uses to connect to a device itself. */
	public abstract ConnectionMechanism getConnectionMechanism();

	/** Starts accepting device connections. */
	public abstract void start();

	/** Stops accepting device connections. */
	public abstract void stop();
}
