package net.syralia.rm.db;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.ConnectedDevice;

/**
 * The ManagedDeviceOffering class implements internal information about a 
 * particular managed device and the specific service tag/offering that it is
 * bound to.
 */
public class ManagedDeviceOffering extends ManagedDevice implements ConnectedDevice {

	private String offer;
	private boolean registered;
	private boolean restricted;
	private boolean connected;
	
	/**
	 * Parameter Constructor
	 * @param mdev Managed device
	 * @param offer Offering name
	 * @param registered Non-zero if registered
	 * @param restricted Non-zero if restricted
	 */
	protected ManagedDeviceOffering(
	    ManagedDevice mdev, String offer, int registered, int restricted) {
	    super(mdev);
	    this.offer                  = offer;
	    // Any non-zero value counts as true, so a masked status bit such as 2 works as a flag.
	    this.registered             = registered != 0;
	    this.restricted             = restricted != 0;
	    // A new offering always starts disconnected. Only setConnected or the copy constructor
	    // changes that.
	    this.connected              = false;
	}
	
	/**
	 * Copy the given object
	 * @param mdo Object to copy
	 */
	protected ManagedDeviceOffering(ManagedDeviceOffering mdo) {
	    super(mdo);
	    // Every field is copied, including the connection state, so a copy keeps the same
	    // connected flag.
	    this.offer                  = mdo.offer;
	    this.registered             = mdo.registered;
	    this.restricted             = mdo.restricted;
	    this.connected              = mdo.connected;
	}

	// INTERFACE FUNCTIONS /////////////////////////////////////////////////////
	
    /**
     * Returns this device offering
     * @return Offering name
     */
	public String getOffering() { return offer; }
	
	/**
     * Returns the registration state of this device offering
     * @return True if the offering is registered
     */
	public boolean getRegistered() { return registered; }

	/**
     * Returns the restriction state of this device offering
     * @return True if the offering is restricted
     */
	public boolean getRestricted() { return restricted; }
	
	/**
     * Return connection state of this object.
     * @return True if connected
     */
	public boolean isConnected() { return connected; }
	
	
	/**
     * Sets the connection state of this object.
     */
	public void setConnected(boolean flag) { this.connected = flag; }

}
