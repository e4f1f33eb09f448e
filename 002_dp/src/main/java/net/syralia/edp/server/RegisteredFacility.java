package net.syralia.edp.server;

/**
 * A facility class installed for a subchannel of the device protocol.
 */
public class RegisteredFacility {

	private int subchannel;
	private String className;

	public RegisteredFacility(int subchannel, String className) {
		this.subchannel = subchannel;
		this.className = className;
	}
}
