/*
 * Holds one device's connection details as display strings for a Struts page. ConnectionInfoAction
 * obtains this form from DeviceForm.getConnectionInfoForm, always copies the connected value, and
 * fills the other connection fields only when that value starts with "y", turning some raw values
 * into readable text on the way. Struts calls reset before populating a form from a request, and
 * reset nulls every connection field while leaving action and deviceType as they were, so a device
 * that is not connected shows only its connected value.
 */
package net.syralia.rm.webadmin;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class DeviceConnectionForm extends ActionForm {
	
	/**
	 * Not cleared by reset, so it keeps its value across resets.
	 */
	private String action = null;
	/**
	 * Not cleared by reset either, unlike the connection fields below.
	 */
	private String deviceType = null;

	/**
	 * The only field ConnectionInfoAction always sets; the rest depend on it starting with "y".
	 */
	private String connected = null;
	/**
	 * ConnectionInfoAction stores the session id with its first device-id-length characters
	 * removed, e.g. device id "D42" and stored id "D42abc" give "abc".
	 */
	private String sessionId = null;
	private String connectionTime = null;
	private String connectionMethod = null;
	private String source = null;
	private String speed = null;
	private String uploadBytes = null;
	private String downloadBytes = null;

	private String connectionLayerName = null;
	private String connectionLayerVersion = null;
	private String connectionLayerRx = null;
	private String connectionLayerTx = null;
	private String connectionLayerWait = null;

	private String protocolName = null;
	private String protocolVersion = null;

	/**
	 * Set straight from the connection record without conversion.
	 */
	private String netAddress = null;
	/**
	 * ConnectionInfoAction stores "normal" here when the connection record's net type is empty.
	 */
	private String netType = null;
	private String viaHeaders = null;

	private String persistentMDH = null;

	private String lastRxTime = null;
	/**
	 * Holds "keep-alive" when the record's type is "ka", otherwise "regular message".
	 */
	private String lastRxType = null;
	private String lastTxTime = null;
	/**
	 * Filled by the same rule as lastRxType: "ka" becomes "keep-alive", anything else "regular
	 * message".
	 */
	private String lastTxType = null;

	private String application = null;
	private String server = null;

	public String getAction () { return action; }
	public void setAction (String action) { this.action = action; }

	public String getApplication () { return application; }
	public void setApplication (String application) { this.application = application; }

	public String getConnected () { return connected; }
	public void setConnected (String connected) { this.connected = connected; }

	public String getConnectionLayerName () { return connectionLayerName; }
	public void setConnectionLayerName (String connectionLayerName) { this.connectionLayerName = connectionLayerName; }

	public String getConnectionLayerRx () { return connectionLayerRx; }
	public void setConnectionLayerRx (String connectionLayerRx) { this.connectionLayerRx = connectionLayerRx; }

	public String getConnectionLayerTx () { return connectionLayerTx; }
	public void setConnectionLayerTx (String connectionLayerTx) { this.connectionLayerTx = connectionLayerTx; }

	public String getConnectionLayerVersion () { return connectionLayerVersion; }
	public void setConnectionLayerVersion (String connectionLayerVersion) { this.connectionLayerVersion = connectionLayerVersion; }

	public String getConnectionLayerWait () { return connectionLayerWait; }
	public void setConnectionLayerWait (String connectionLayerWait) { this.connectionLayerWait = connectionLayerWait; }

	public String getConnectionMethod () { return connectionMethod; }
	public void setConnectionMethod (String connectionMethod) { this.connectionMethod = connectionMethod; }

	public String getConnectionTime () { return connectionTime; }
	public void setConnectionTime (String connectionTime) { this.connectionTime = connectionTime; }

	public String getDownloadBytes () { return downloadBytes; }
	public void setDownloadBytes (String downloadBytes) { this.downloadBytes = downloadBytes; }

	public String getLastRxTime () { return lastRxTime; }
	public void setLastRxTime (String lastRxTime) { this.lastRxTime = lastRxTime; }

	public String getLastRxType () { return lastRxType; }
	public void setLastRxType (String lastRxType) { this.lastRxType = lastRxType; }

	public String getLastTxTime () { return lastTxTime; }
	public void setLastTxTime (String lastTxTime) { this.lastTxTime = lastTxTime; }

	public String getLastTxType () { return lastTxType; }
	public void setLastTxType (String lastTxType) { this.lastTxType = lastTxType; }

	public String getNetAddress () { return netAddress; }
	public void setNetAddress (String netAddress) { this.netAddress = netAddress; }

	public String getNetType () { return netType; }
	public void setNetType (String netType) { this.netType = netType; }

	public String getPersistentMDH () { return persistentMDH; }
	public void setPersistentMDH (String persistentMDH) { this.persistentMDH = persistentMDH; }

	public String getProtocolName () { return protocolName; }
	public void setProtocolName (String protocolName) { this.protocolName = protocolName; }

	public String getProtocolVersion () { return protocolVersion; }
	public void setProtocolVersion (String protocolVersion) { this.protocolVersion = protocolVersion; }

	public String getServer () { return server; }
	public void setServer (String server) { this.server = server; }

	public String getSessionId () { return sessionId; }
	public void setSessionId (String sessionId) { this.sessionId = sessionId; }

	public String getSource () { return source; }
	public void setSource (String source) { this.source = source; }

	public String getSpeed () { return speed; }
	public void setSpeed (String speed) { this.speed = speed; }

	public String getUploadBytes () { return uploadBytes; }
	public void setUploadBytes (String uploadBytes) { this.uploadBytes = uploadBytes; }

	public String getViaHeaders () { return viaHeaders; }
	public void setViaHeaders (String viaHeaders) { this.viaHeaders = viaHeaders; }

	public String getDeviceType () { return deviceType; }
	public void setDeviceType (String deviceType) { this.deviceType = deviceType; }

   /**
    * Nulls every connection field so values shown for one device cannot linger when the next fill
    * is skipped because that device is not connected; action and deviceType are left untouched.
    */
   public void reset (ActionMapping mapping, HttpServletRequest request) {
    	
   	// Cleared first since ConnectionInfoAction sets this field even when the device is not
   	// connected.
   	connected = null;
   	sessionId = null;
   	connectionTime = null;
   	connectionMethod = null;
   	source = null;
   	speed = null;
   	uploadBytes = null;
   	downloadBytes = null;

   	connectionLayerName = null;
   	connectionLayerVersion = null;
   	connectionLayerRx = null;
   	connectionLayerTx = null;
   	connectionLayerWait = null;

   	protocolName = null;
   	protocolVersion = null;

   	netAddress = null;
   	netType = null;
   	viaHeaders = null;

   	persistentMDH = null;

   	lastRxTime = null;
   	lastRxType = null;
   	lastTxTime = null;
   	lastTxType = null;

   	// The last two fields cleared; after reset only action and deviceType can be non-null.
   	application = null;
   	server = null;

   }
}
