/*
 * Holds a snapshot of one device connection as display-ready strings and carries it through XML.
 * The DeviceConnection constructor fills the fields from a canonical connection-completed stat
 * message and from DeviceLocationManager lookups. For MDH or MT transports it also reads the
 * transport's last send and receive state. The Element constructor reads the same fields back from
 * attributes written by getXMLElement, and both use the shared key constants. Fields that are not
 * filled stay "n/a", except connected, which defaults to "n".
 */
package net.syralia.dp.db;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.syralia.dp.apiint.ConnectionCompleted2;
import net.syralia.edp.common.MT;
import net.syralia.edp.server.DeviceProtocol;
import net.syralia.edp.server.MDHConnection;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.util.log.StatMessage;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public class ConnectionInfo {
	/**
	 * "n/a" marks a value the source connection did not supply. Every field starts with it, so
	 * getXMLElement never writes null for a field that was never set.
	 */
	private String application = "n/a";
	private String connected = "n";
	private String sessionId = "n/a";
	private String connectionTime = "n/a";	
	private String connectionMethod = "n/a";
	private String source = "n/a";
	private String speed = "n/a";
	private String uploadBytes = "n/a";
	private String downloadBytes = "n/a";
	private String connectionLayerName = "n/a";
	private String connectionLayerVersion = "n/a";
	private String connectionLayerRx = "n/a";
	private String connectionLayerTx = "n/a";
	private String connectionLayerWait = "n/a";
	private String protocolName = "n/a";
	private String protocolVersion = "n/a";
	private String netAddress = "n/a";
	private String netType = "n/a";
	private String viaHeaders = "n/a";
		
	private String persistentMDH = "n/a";
	private String lastRxTime = "n/a";
	private String lastRxType = "n/a";
	private String lastTxTime = "n/a";
	private String lastTxType = "n/a";
	private String server = "n/a";
	
	/**
	 * Per-instance formatter for connection and last send/receive times: two-digit month, day and
	 * year, then a 12-hour clock with an AM/PM marker.
	 */
	private SimpleDateFormat fm = new SimpleDateFormat("MM/dd/yy - hh:mm:ss a");
	/**
	 * Groups thousands with commas, e.g. 1234567 bytes becomes "1,234,567".
	 */
	private DecimalFormat df = new DecimalFormat("###,###");
	
	/**
	 * These attribute names are shared by getXMLElement and the Element constructor. Renaming one
	 * makes previously written XML read back empty for that field.
	 */
	private final static String SESSIONID = "sessionId";
	private final static String CONNECTED = "connected";
	private final static String CONN_TIME = "connTime";
	private final static String CONN_METHOD = "connMethod";
	private final static String SOURCE = "source";
	private final static String SPEED = "speed";
	private final static String UP_BYTES = "upload";
	private final static String DOWN_BYTES = "download";
	private final static String CL_NAME = "clName";
	private final static String CL_VERSION = "clVers";
	private final static String CL_RX = "clRx";
	private final static String CL_TX = "clTx";
	private final static String CL_WAIT = "clWait";
	private final static String PROT_NAME = "protName";
	private final static String PROT_VERSION = "protVers";
	private final static String NET_ADDR = "netAddr";
	private final static String NET_TYPE = "netType";
	private final static String VIA_HEADERS = "viaHeaders";
	private final static String PERSIST_MDH = "persistent";
	private final static String LAST_RX_TIME = "lastRxTime";
	private final static String LAST_RX_TYPE = "lastRxType";
	private final static String LAST_TX_TIME = "lastTxTime";
	private final static String LAST_TX_TYPE = "lastTxType";
	private final static String SERVER = "server";
	private final static String APPLICATION = "application";
	
	public ConnectionInfo() {
		super();
	}
	
	public ConnectionInfo(DeviceConnection conn) {
		// A null connection leaves every field at its default, so the result reads as not
		// connected.
		if (conn == null) {
			return;
		}
		
		String deviceId = conn.getDeviceID().toString();
		ConnectionReport cr = conn.getConnectionReport();
		
		// ConnectionCompleted2 writes the connection's canonical stat fields into the list.
		// StatMessage then exposes them through the typed value accessors used below.
		ConnectionCompleted2 cc = new ConnectionCompleted2(conn);
		ArrayList statMessage = new ArrayList();
		cc.toCanonical(statMessage);
		
		// The session ID comes from the connection report's "sessionid" property. It must be read
		// before building the StatMessage, which takes it as its first argument.
		sessionId = (String)cr.getProperty("sessionid").getValue();
		
		StatMessage canonical = new StatMessage(sessionId, statMessage);
		
		
		connected = "y";
		connectionTime = fm.format(canonical.getValueDate());
		// Sub-types 1 to 4 map to Modem, PBX, Ethernet and Wireless; any other value keeps
		// "Unknown".
		connectionMethod = "Unknown";
		if (canonical.getSubType() == 1) {
			connectionMethod="Modem";
		}
		if (canonical.getSubType() == 2) {
			connectionMethod="PBX";
		}
		if (canonical.getSubType() == 3) {
			connectionMethod="Ethernet";
		}
		if (canonical.getSubType() == 4) {
			connectionMethod="Wireless";
		}
		source = canonical.getValueStr2();
		// Speed is filled only for sub-types 1 and 2 (Modem and PBX); for other methods it stays
		// "n/a".
		if ((canonical.getSubType() == 1) || (canonical.getSubType() == 2)) {
			speed = df.format(canonical.getValueInt2());
		}
		
		uploadBytes = df.format(canonical.getValueInt3());
		downloadBytes = df.format(canonical.getValueInt4());
		
		connectionLayerName = canonical.getValueStr4();
		// Connection-layer numbers are turned into strings by plain concatenation, without
		// thousands grouping.
		connectionLayerVersion = ""+canonical.getValueInt5();
		connectionLayerRx = ""+canonical.getValueInt6();	
		connectionLayerTx = ""+canonical.getValueInt7();	
		connectionLayerWait = ""+canonical.getValueInt8();
		protocolName = canonical.getValueStr5();
		// The protocol version is shown in hex without padding, e.g. 258 becomes "0x102".
		protocolVersion = "0x"+Integer.toHexString(canonical.getValueInt9());
		netAddress = canonical.getValueStr6();
		netType = canonical.getValueStr7();
		
		// Via headers are taken only when the net type is "proxy"; other net types keep "n/a".
		if (netType.equals("proxy")) {
			viaHeaders = canonical.getValueStr8();
		}
		
		// Only the first server and the first application known for the device are shown. A null
		// or empty list keeps "n/a".
		List servers = DeviceLocationManager.getInstance().getServers(deviceId);
		if ((servers != null) && (servers.size() > 0)) {
			server = (String)servers.get(0);
		}
		
		List applications = DeviceLocationManager.getInstance().getApplications(deviceId);
		if ((applications != null) && (applications.size() > 0)) {
			application = (String)applications.get(0);
		}
		
		// Transport details are read only when the canonical layer name is "MDH" and the live
		// transport is an MDHConnection. Any other combination leaves the persistent and last
		// send/receive fields at "n/a".
		if (connectionLayerName.equals("MDH") && (conn instanceof DeviceProtocol)) {
			ProtocolTransport pt = ((DeviceProtocol)conn).getTransportLayer();
			if (pt instanceof MDHConnection) {
				MDHConnection mdh = (MDHConnection)pt;
				
				if (mdh.isPersistentConnection()) {
					persistentMDH = "y";
				}
				else {
					persistentMDH = "n";
				}
				
				// A missing timestamp keeps "n/a", but the matching type is still set: "ka" when
				// isLastRxKa is true, "msg" otherwise.
				if (mdh.getLastRxTime() != null) {
					lastRxTime = fm.format(mdh.getLastRxTime());
				}
				if (mdh.isLastRxKa()) {
					lastRxType = "ka";
				}
				else {
					lastRxType = "msg";
				}
				
				if (mdh.getLastTxTime() != null) {
					lastTxTime = fm.format(mdh.getLastTxTime());
				}
				if (mdh.isLastTxKa()) {
					lastTxType = "ka";
				}
				else {
					lastTxType = "msg";
				}
				
			}
		}
		
		// This branch mirrors the MDH one but has no persistence flag, so persistentMDH stays
		// "n/a" for MT transports.
		if (connectionLayerName.equals("MT") && (conn instanceof DeviceProtocol)) {
			ProtocolTransport pt = ((DeviceProtocol)conn).getTransportLayer();
			if (pt instanceof MT) {
				MT mt = (MT)pt;
				
				if (mt.getLastRxTime() != null) {
					lastRxTime = fm.format(mt.getLastRxTime());
				}
				if (mt.isLastRxKa()) {
					lastRxType = "ka";
				}
				else {
					lastRxType = "msg";
				}
				
				if (mt.getLastTxTime() != null) {
					lastTxTime = fm.format(mt.getLastTxTime());
				}
				if (mt.isLastTxKa()) {
					lastTxType = "ka";
				}
				else {
					lastTxType = "msg";
				}
				
			}
		}
	}
	
	/**
	 * Reads every field from the element's attributes. Under DOM rules a missing attribute yields
	 * an empty string, not "n/a", so fields absent from the XML come back empty.
	 */
	public ConnectionInfo(Element el) {
		application = el.getAttribute(APPLICATION);
		connected = el.getAttribute(CONNECTED);
		connectionLayerName = el.getAttribute(CL_NAME);
		connectionLayerRx = el.getAttribute(CL_RX);
		connectionLayerTx = el.getAttribute(CL_TX);
		connectionLayerVersion = el.getAttribute(CL_VERSION);
		connectionLayerWait = el.getAttribute(CL_WAIT);
		connectionMethod = el.getAttribute(CONN_METHOD);
		connectionTime = el.getAttribute(CONN_TIME);
		downloadBytes = el.getAttribute(DOWN_BYTES);
		lastRxTime = el.getAttribute(LAST_RX_TIME);
		lastRxType = el.getAttribute(LAST_RX_TYPE);
		lastTxTime = el.getAttribute(LAST_TX_TIME);
		lastTxType = el.getAttribute(LAST_TX_TYPE);
		netAddress = el.getAttribute(NET_ADDR);
		netType = el.getAttribute(NET_TYPE);
		persistentMDH = el.getAttribute(PERSIST_MDH);
		protocolName = el.getAttribute(PROT_NAME);
		protocolVersion = el.getAttribute(PROT_VERSION);
		server = el.getAttribute(SERVER);
		sessionId = el.getAttribute(SESSIONID);
		source = el.getAttribute(SOURCE);
		speed = el.getAttribute(SPEED);
		uploadBytes = el.getAttribute(UP_BYTES);
		viaHeaders = el.getAttribute(VIA_HEADERS);
	}
	
	/**
	 * Builds an "Info" element owned by doc but not attached to it, so the caller must append the
	 * returned element. Its attribute keys match the ones the Element constructor reads, so the
	 * two round-trip.
	 */
	public Element getXMLElement(DocumentImpl doc) {
		Element root = doc.createElement("Info");
		root.setAttribute(APPLICATION, application);
		root.setAttribute(CONNECTED, connected);
		root.setAttribute(CL_NAME, connectionLayerName);
		root.setAttribute(CL_RX, connectionLayerRx);
		root.setAttribute(CL_TX, connectionLayerTx);
		root.setAttribute(CL_VERSION, connectionLayerVersion);
		root.setAttribute(CL_WAIT, connectionLayerWait);
		root.setAttribute(CONN_METHOD, connectionMethod);
		root.setAttribute(CONN_TIME, connectionTime);
		root.setAttribute(DOWN_BYTES, downloadBytes);
		root.setAttribute(LAST_RX_TIME, lastRxTime);
		root.setAttribute(LAST_RX_TYPE, lastRxType);
		root.setAttribute(LAST_TX_TIME, lastTxTime);
		root.setAttribute(LAST_TX_TYPE, lastTxType);
		root.setAttribute(NET_ADDR, netAddress);
		root.setAttribute(NET_TYPE, netType);
		root.setAttribute(PERSIST_MDH, persistentMDH);
		root.setAttribute(PROT_NAME, protocolName);
		root.setAttribute(PROT_VERSION, protocolVersion);
		root.setAttribute(SERVER, server);
		root.setAttribute(SESSIONID, sessionId);
		root.setAttribute(SOURCE, source);
		root.setAttribute(SPEED, speed);
		root.setAttribute(UP_BYTES, uploadBytes);
		root.setAttribute(VIA_HEADERS, viaHeaders);
		
		return root;
	}
	
	/**
	 * The getters return the stored display strings unchanged, including "n/a" or an empty string
	 * for unknown values.
	 */
	public String getApplication() {
		return this.application;
	}
	
	public String getConnected() {
		return this.connected;
	}
	
	public String getConnectionLayerName() {
		return this.connectionLayerName;
	}
	
	public String getConnectionLayerRx() {
		return this.connectionLayerRx;
	}
	
	public String getConnectionLayerTx() {
		return this.connectionLayerTx;
	}
	
	public String getConnectionLayerVersion() {
		return this.connectionLayerVersion;
	}
	
	public String getConnectionLayerWait() {
		return this.connectionLayerWait;
	}
	
	public String getConnectionMethod() {
		return this.connectionMethod;
	}
	
	public String getConnectionTime() {
		return this.connectionTime;
	}
	
	public String getDownloadBytes() {
		return this.downloadBytes;
	}
	
	public String getLastRxTime() {
		return this.lastRxTime;
	}
	
	public String getLastRxType() {
		return this.lastRxType;
	}
	
	public String getLastTxTime() {
		return this.lastTxTime;
	}
	
	public String getLastTxType() {
		return this.lastTxType;
	}
	
	public String getNetAddress() {
		return this.netAddress;
	}
	
	public String getNetType() {
		return this.netType;
	}
	
	public String getPersistentMDH() {
		return this.persistentMDH;
	}
	
	public String getProtocolName() {
		return this.protocolName;
	}
	
	public String getProtocolVersion() {
		return this.protocolVersion;
	}
	
	public String getServer() {
		return this.server;
	}
	
	public String getSessionId() {
		return this.sessionId;
	}
	
	public String getSource() {
		return this.source;
	}
	
	public String getSpeed() {
		return this.speed;
	}
	
	public String getUploadBytes() {
		return this.uploadBytes;
	}
	
	public String getViaHeaders() {
		return this.viaHeaders;
	}
	
}
