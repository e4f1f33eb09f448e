/*
 * Records a "connection started" event built from a StatMessage, from a DeviceConnection's
 * ConnectionReport, or from a bare subtype code, and renders it as HTML table cells, a canonical
 * value list or a string. The connection kind is held in connType, an instance of the inner
 * DeviceConnectionType hierarchy, which the private translate method creates from a subtype code.
 * The Modem and PBX kinds extend PPP and also carry a line speed and a dialed number. Those two
 * values appear in the HTML and canonical output only when connType is a PPP.
 */
package net.syralia.dp.apiint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.syralia.dp.api.Loggable;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.util.log.StatMessage;

public class ConnectionStarted implements Loggable {
	private final static String TEXT = "Connection Started";
	private final static String DATE_FORMAT = "MM/dd/yy hh:mm:ss a";

	/**
	 * Message type: it is written first by toCanonical and returned by getCode, and
	 * LoggableMessageFactory maps stat type 1 to this class.
	 */
	static final int CODE = 1;

	/**
	 * Subtype codes, used both as input to translate and as each connection kind's own code, which
	 * toCanonical writes in its second slot.
	 */
	public static final int UNK = 0;
	public static final int MOD = 1;
	public static final int PBX = 2;
	public static final int LAN = 3;
	public static final int WRL = 4;

	//Connection types
	private DeviceConnectionType connType;
	
	//~Connection properties
	private int		deviceType = 0;
	private String	identifier = "";
	private String	ipAddress = "";
	private Date 	eventTime = null;
	
	public ConnectionStarted (int type) {
		super();
		connType = translate(type);
	}
	
	/**
	 * Copies fields straight from the message; speed and dialed number are read from valueInt2 and
	 * valueStr3 only when the subtype is 1 (Modem) or 2 (PBX).
	 */
	public ConnectionStarted(StatMessage msg) {
		super();
			
		eventTime = msg.getTime();
		deviceType = msg.getValueInt();
		identifier = msg.getValueStr();
		ipAddress  = msg.getValueStr2();
		connType   = translate(msg.getSubType());
		if (connType instanceof PPP) {
			((PPP)connType).setSpeed(msg.getValueInt2());
			((PPP)connType).setDialed(msg.getValueStr3());
		}
	}

    public ConnectionStarted(DeviceConnection deviceConn) {
        // Starts as Unknown so the kind stays Unknown when the report has no Integer
        // "conntypecode"; eventTime is not set on this path.
        connType = new Unknown();
        setDeviceIdentifier(deviceConn);
        setConnectionInfo(deviceConn);
    }

	// ~ Private(package) methods
    private void setDeviceIdentifier(DeviceConnection deviceConn){
        identifier = deviceConn.getDeviceID().toString();
    }

    /**
     * The report's "conntypecode" values are not the subtype constants: report code 1 gives LAN
     * (subtype 3), 3 gives Wireless (subtype 4), 2 gives PBX or Modem, and anything else gives
     * Unknown.
     */
    private void setConnectionInfo(DeviceConnection deviceConn){
        ConnectionReport connReport = deviceConn.getConnectionReport();
        setDeviceTypeValue(connReport);
        setIPAddressValue(connReport);
        Object o = connReport.getPropertyValue("conntypecode");
        if (o != null && o instanceof Integer) {
            int intVal = (((Integer)o).intValue());
            switch (intVal) {
                case 2:
                    // A "dialingprefix" property is what tells PBX apart from Modem; without it
                    // report code 2 becomes a Modem.
                    if (connReport.getProperty("dialingprefix") != null)
                        connType = translate(PBX);
                    else // assume modem
                        connType = translate(MOD);
                    // Only this branch fills per-kind details, so only PBX and Modem read
                    // "pppspeed" and "pppnumber" from the report.
                    connType.setInfo(connReport);
                    break;
                case 1:
                    connType = translate(LAN);
                    break;
                case 3:
                    connType = translate(WRL);
                    break;
                default:
                    connType = translate(UNK);
                    break;
            }
        }
    }

	/**
	 * Leaves ipAddress as its initial value when the report has no "ipaddress" property.
	 */
	private void setIPAddressValue(ConnectionReport connReport){
		Object item = connReport.getPropertyValue("ipaddress");
		if (item != null)
			this.ipAddress = item.toString();
    }

	/**
	 * A missing or non-Integer "devicetypecode" leaves deviceType at 0.
	 */
	private void setDeviceTypeValue(ConnectionReport connReport){
		Object o = connReport.getPropertyValue("devicetypecode");
		if (o != null && o instanceof Integer) {
			this.deviceType = ((Integer)o).intValue();
		}
    }


	// ~ Private methods

	private DeviceConnectionType translate(int subType) {
		// Returns a new instance on every call; a code outside 0..4, for example 7, falls to
		// Unknown, so the result is never null.
		switch(subType) {
			case UNK: return new Unknown();
			case MOD: return new Modem();
			case PBX: return new PBX();
			case LAN: return new LAN();
			case WRL: return new Wireless();
			default:  return new Unknown();
		}
	}	

	//Loggable methods
	public Loggable getNested() {
		return connType;
	}

	/**
	 * Builds a fresh, detached instance for the code rather than returning this event's connType,
	 * so a PPP result has speed 0 and a null dialed number.
	 */
	public Loggable getNested(int subId) {
		return translate(subId);
	}

	public int getCode() {
		return CODE;
	}

	public String getText() {
		return TEXT;
	}

	/**
	 * Emits cells in the order time, identifier (only when details is true), device type, IP
	 * address, connection name, speed and dialed number; standard wraps each cell's text in bold.
	 */
	public String toHtml(boolean details, boolean standard) {
		String retVal		= "";
		String td			= standard ? "<td><b>" : "<td>";
		String nobrStart	= td + "<nobr>";
		String nobrEnd		= "</nobr>" + (standard ? "</b></td>" : "</td>");
		SimpleDateFormat f  = new SimpleDateFormat(DATE_FORMAT);
		
		//always show time for connection started event
		retVal += nobrStart + f.format(this.eventTime) + nobrEnd;
		if (details) 
			retVal += nobrStart + identifier + nobrEnd;

		retVal += nobrStart + deviceType + nobrEnd;
		retVal += nobrStart + ipAddress + nobrEnd;
		retVal += nobrStart + connType.getText() + nobrEnd;
		if (connType instanceof PPP) {
			// Groups thousands, so a speed of 28800 renders as "28,800".
			DecimalFormat df = new DecimalFormat("###,###");
			retVal += nobrStart + df.format(((PPP)connType).getSpeed()) +
						nobrEnd;
			retVal += nobrStart + ((PPP)connType).getDialed() + nobrEnd;
		} else {
			// Two empty cells keep non-PPP rows the same width as PPP rows.
			retVal += "<td></td><td></td>";
		}

		return retVal;
	}

	/**
	 * Canonical format:
	 * Integer  1    //Message type
	 * Integer code
	 * String  ""	  //Source
	 * Integer deviceType
	 * String  identifier
	 * String  ipaddress
	 * + subtype
	*/
	public void toCanonical(List values) {
		// Appends in a fixed order: for a LAN device this yields [1, 3, "", deviceType,
		// identifier, ipAddress, 3], while a Modem ends with its dialed number and speed instead
		// of the trailing code.
		values.add(new Integer(CODE));
		values.add(new Integer(connType.getCode()));
		values.add("");
		values.add(new Integer(deviceType));
		values.add(identifier);
		values.add(ipAddress);
		
		// The last entries depend on the kind: the base class appends its code again, PPP appends
		// dialed and speed.
		connType.toCanonical(values);
	}

	public String toString() {
		return "Connection Started: deviceId = " + identifier +
						", deviceType = " + deviceType +
						", IP address = " + ipAddress +
						", connection = " + connType.toString();
	}

	//Interfaces/Classes
	public class DeviceConnectionType implements Loggable {

		/**
		 * Code and name are public and mutable; getCode, getText and toString read them directly.
		 */
		public int code;
		public String name;
		
		//Constructors
		public DeviceConnectionType(int code, String name) {
			this.code = code;
			this.name = name;
		}

		//Loggable methods
		public void toCanonical(List values) {
			values.add(new Integer(code));
		}

		public int getCode() { 
			return code; 
		}

		public String getText() { 
			return name; 
		}

		public Loggable getNested() {
			return null;
		}

		public Loggable getNested(int subId) {
			return null;
		}

		/**
		 * No-op in the base class; PPP overrides it to read line details from the report.
		 */
		public void setInfo(ConnectionReport connReport){
			//  per subclass variable connection info
		}

		public String toString() { 
			return name; 
		}
	}

	public class Unknown extends DeviceConnectionType {
		public Unknown () {
			super(UNK, "Unknown");
		}
	}

	public class Modem extends PPP {
		public Modem() {
			super(MOD, "Modem");
		}
	}

	public class PBX extends PPP {
		public PBX() {
			super(PBX, "PBX");
		}
	}

	public class LAN extends DeviceConnectionType {
		public LAN() {
			super(LAN, "LAN");
		}
	}

	public class Wireless extends DeviceConnectionType {
		public Wireless() {
			super(WRL, "Wireless");
		}
	}

	/**
	 * Holds the line speed and dialed number; until they are set, speed is 0 and dialed is null.
	 */
	public abstract class PPP extends DeviceConnectionType {
		private int speed;
		private String dialed;

		public PPP(int type, String text) {
			super(type, text);
		}

		//Loggable methods
		public void toCanonical(List values) {
			// Replaces the base output rather than extending it, so the type code is not appended
			// here.
			values.add(dialed); 	
			values.add(new Integer(speed)); 	
		}

		/**
		 * Each value is taken only when present, and speed only when it is an Integer; otherwise
		 * the earlier value stays.
		 */
		public void setInfo(ConnectionReport connReport){
			Object o = connReport.getPropertyValue("pppspeed");
			if (o != null && o instanceof Integer) {
				this.speed = ((Integer)o).intValue();
			}
			Object item = connReport.getPropertyValue("pppnumber");
			if (item != null)
				this.dialed = item.toString();
		}
		
		//Setter/getters
		public void setSpeed(int speed) {
			this.speed = speed;
		}
		public void setDialed(String dialed) {
			this.dialed = dialed;
		}
		public int getSpeed() {
			return speed;
		}
		public String getDialed() {
			return dialed;
		}
		
		public String toString() {
			// With nothing set this gives, for example, "Modem null 0".
			return super.toString() + " " + dialed + " " + speed;
		}
	}
}
