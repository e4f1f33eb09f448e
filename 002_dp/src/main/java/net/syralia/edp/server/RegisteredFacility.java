package net.syralia.edp.server;

/**
 * A facility class installed for a subchannel of the device protocol. The class extends
 * FacilityBase and has a public no-arg constructor.
 */
public class RegisteredFacility {

	private int subchannel;
	private String className;

	/**
	 * The values are held as given; nothing is checked here.
	 */
	public RegisteredFacility(int subchannel, String className) {
		this.subchannel = subchannel;
		this.className = className;
	}

	public int getSubchannel() {
		return subchannel;
	}

	public String getClassName() {
		return className;
	}
}
