package net.syralia.dp.apiint;

import java.util.Date;
import java.util.List;

import net.syralia.dp.api.Loggable;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.TrafficReport;
import net.syralia.util.log.StatMessage;

/**
 * Keeps statistics for a connection that completed.
 */
public class ConnectionCompleted2 implements Loggable
{
	/**
	 * Message code reported by getCode and written first by toCanonical.
	 */
	protected int CODE = 5;
	protected String TEXT = "Connection completed successfully";

	// network kinds and device connection type codes
    public static final String NAT   = "NAT";
    public static final String PROXY = "proxy";
	/**
	 * Codes passed to translate; they are not the raw "conntypecode" values of a connection
	 * report, which setConnectionInfo maps (1 to LAN, 2 to modem or PBX, 3 to wireless).
	 */
	public static final int UNK = 0;
	public static final int MOD = 1;
	public static final int PBX = 2;
	public static final int LAN = 3;
	public static final int WRL = 4;
	/**
	 * Never null: both constructors assign it, and translate falls back to Unknown for any
	 * unrecognised code.
	 */
	private DeviceConnectionType connType;

	private String identifier;
	private String ipAddress;
	private int deviceType;
	// time when statistics were generated
    private Date eventTime;				
	private Date connectionTime;			// time when connection was made
	private int bytesIn = 0;				// number of bytes into server
	private int bytesOut = 0;				// number of bytes out of server
	private static final String DATE_FORMAT = "MM/dd/yy hh:mm:ss a";
    private String clName;        // DeviceType CommunicationLayer name
    private Integer clVers;       // transport version
    private Integer clRx;         // transport Rx
    private Integer clTx;         // transport Tx
    private Integer clWait;       // transport wait
    private String protName;      // communication protocol name
    private Integer protVers;     // communication protocol version
    private String viaHeader;     // Via header value if created by proxy
    private String devNetAddr;    // IP address device uses on the network
    /**
     * Stays empty when there is no Via header and the reported IP address matches the device
     * network address.
     */
    private String network = "";      // proxy or NAT
    private ConnectionReport cr;         // used only when constructed from DeviceConnection

    /**
     * Constructs from a device connection.
     */
	public ConnectionCompleted2(DeviceConnection conn)
    {
		// Defaults used when the connection report lacks the matching property, so toString and
		// toCanonical never see null here.
		deviceType = UNK;
        identifier = "";
        ipAddress = "";
        connType = new Unknown();

		// setConnectionInfo must run before the network check below, because it fills ipAddress
		// used there.
		connectionTime = conn.getStartTime();
		setDeviceIdentifier(conn);
		setConnectionInfo(conn);
        TrafficReport tr = conn.getTrafficReport();
        cr = conn.getConnectionReport();
        bytesIn = tr.getBytesIn();
        bytesOut = tr.getBytesOut();
        // transport info
        clName = (String)cr.getPropertyValue("commlayername");
        // Each missing report property becomes "" or 0 so that toCanonical always emits a full set
        // of values.
        if (clName == null)
            clName = "";
        clVers = (Integer)cr.getPropertyValue("commlayervers");
        if (clVers == null)
            clVers = new Integer(0);
        clRx = (Integer)cr.getPropertyValue("commlayerrx");
        if (clRx == null)
            clRx = new Integer(0);
        clTx = (Integer)cr.getPropertyValue("commlayertx");
        if (clTx == null)
            clTx = new Integer(0);
        clWait = (Integer)cr.getPropertyValue("commlayerwait");
        if (clWait == null)
            clWait = new Integer(0);
        // protocol info
        protName = (String)cr.getPropertyValue("protname");
        if (protName == null)
            protName = "";
        protVers = (Integer)cr.getPropertyValue("protvers");
        if (protVers == null)
            protVers = new Integer(0);
        viaHeader = (String)cr.getPropertyValue("viaheader");
        if (viaHeader == null)
            viaHeader = "";
        devNetAddr = (String)cr.getPropertyValue("devnetaddr");
        if (devNetAddr == null)
            devNetAddr = "";
        // A Via header takes precedence: a proxied connection is reported as proxy even when the
        // addresses also differ.
        if(!viaHeader.equals(""))
            network = PROXY;
        else if(!ipAddress.equals(devNetAddr))
            network = NAT;
    }


	/**
	 * Throws if the connection has no device ID.
	 */
	private void setDeviceIdentifier(DeviceConnection conn)
	{
        identifier = conn.getDeviceID().toString();
	}

    /**
     * Use data from device connection to populate values in this obj.
     */
	private void setConnectionInfo(DeviceConnection conn)
	{
		// A property that is missing or not an Integer leaves connType as Unknown.
		ConnectionReport cr = conn.getConnectionReport();
		setDeviceTypeValue(cr);
        setIPAddressValue(cr);
        Object o = cr.getPropertyValue("conntypecode");
        if (o == null || !(o instanceof Integer))
            return;

        switch (((Integer)o).intValue())
        {
        case 1:
            connType = translate(LAN);
            break;
        // Presence of a dialing prefix decides PBX over modem; only these PPP kinds read speed and
        // number from the report.
        case 2: // modem or PBX, get more info
            if (cr.getProperty("dialingprefix") != null)
                connType = translate(PBX);
            else
                connType = translate(MOD);
            connType.setInfo(cr);
            break;
        case 3:
            connType = translate(WRL);
            break;
        default:
            connType = translate(UNK);
            break;
        }
	}

    private void setIPAddressValue(ConnectionReport cr)
    {
        Object o = cr.getPropertyValue("ipaddress");

        if (o != null)
            ipAddress = o.toString();
    }

	/**
	 * A missing or non-Integer code leaves deviceType at UNK.
	 */
	private void setDeviceTypeValue(ConnectionReport cr)
	{
        Object o = cr.getPropertyValue("devicetypecode");
        if (o == null || !(o instanceof Integer)) {
            return;
        }
        deviceType = ((Integer)o).intValue();
	}

	/**
	 * Maps the class codes to connection type objects; any value outside UNK..WRL yields Unknown.
	 */
	private DeviceConnectionType translate(int connTypeCode)
	{
		DeviceConnectionType result;
		switch (connTypeCode)
        {
        default:
        case UNK:
            result = new Unknown();
            break;
        case MOD:
            result = new Modem();
            break;
        case PBX:
            result = new PBX();
            break;
        case LAN:
            result = new LAN();
            break;
        case WRL:
            result = new Wireless();
            break;
        }
        return (result);
	}


	/**
	 * Rebuilds the statistics from a logged StatMessage; the value slots must match the order the
	 * message was written in.
	 */
	public ConnectionCompleted2(StatMessage sm)
	{
        // DeviceManager statistics
        eventTime = sm.getTime();
		connectionTime = sm.getValueDate();                 // connectionTime
        deviceType  = sm.getValueInt();                     // deviceType
        identifier = sm.getValueStr();                      // identifier
        ipAddress = sm.getValueStr2();                      // IP address
		// The sub type holds the class code (UNK..WRL), not the raw report code.
		connType = translate(sm.getSubType());              // connection info
		// extract connection info out of PPP message
		if (connType instanceof PPP)
		{
            ((PPP)connType).setSpeed(sm.getValueInt2());    // PPP speed
            ((PPP)connType).setDialed(sm.getValueStr3());   // PPP number
		}
		bytesIn = sm.getValueInt3();                        // bytes in
		bytesOut = sm.getValueInt4();                       // bytes out
        // transport info
        clName = sm.getValueStr4();                         // CommunicationLayer name
        clVers = new Integer(sm.getValueInt5());            // transport version
        clRx = new Integer(sm.getValueInt6());              // transport Rx
        clTx = new Integer(sm.getValueInt7());              // transport Tx
        clWait = new Integer(sm.getValueInt8());            // transport wait
        // protocol info
        protName = sm.getValueStr5();                       // protocol name
        protVers = new Integer(sm.getValueInt9());          // protocol version
        devNetAddr = sm.getValueStr6();                     // device network address
        // Taken as stored rather than recomputed from the Via header and addresses.
        network = sm.getValueStr7();                        // proxy or NAT
        viaHeader = sm.getValueStr8();                      // Via header
	}

	/**
	 * Adds its values to the given list.
	 */
	public void toCanonical(java.util.List h)
	{
		// The order of these entries is the record layout; reordering or adding entries changes
		// how each value is read back.
		h.add(new Integer(CODE));
        h.add(new Integer(connType.getCode()));
        // Placeholder slot kept so the following positions stay fixed.
        h.add("");
		h.add(new Integer(deviceType));
		h.add(identifier);
        h.add(ipAddress);
        // Adds a variable number of entries: name and code for most types, but dialed number and
        // speed for PPP types.
        connType.toCanonical(h);
		h.add(new Integer(bytesIn));
		h.add(new Integer(bytesOut));
	    h.add(connectionTime);                                  // connection time
        // transport info
        h.add(clName);                                         // CommunicationLayer name
        h.add(clVers);                                         // transport version
        h.add(clRx);                                           // transport Rx
        h.add(clTx);                                           // transport Tx
        h.add(clWait);                                         // transport wait

        // protocol info
        h.add(protName);                                       // protocol name
        h.add(protVers);                                       // protocol version
        h.add(devNetAddr);                                     // device network address
        h.add(network);                                        // proxy or NAT
        h.add(viaHeader);                                      // Via header
	}


    /** 
     * Returns a unique code which identifies this message.
     */
    public int getCode()
    {
        return CODE;
    }

    /** 
     * Returns the name of the log statement.
     */
    public String getText()
    {
        return (TEXT);
    }

    /** 
     * Returns a nested message.
     */
    public Loggable getNested()
    {
        return (null);
    }
    public Loggable getNested(int index)
    {
        return (null);
    }

    /**
     * A string representation of this object.
     */
    public String toString()
    {
		StringBuffer buff = new StringBuffer();
		buff.append(TEXT);

        // DeviceManager info
		buff.append(": device ID = ");
		buff.append(identifier);
		buff.append(", device type = ");
		buff.append(deviceType);
		buff.append(", IP address = ");
		buff.append(ipAddress);
        // connection info
		buff.append(", connection = ");
		buff.append(connType.toString());
		// connection time
		buff.append(", conn time = ");
        buff.append(connectionTime);
		buff.append(", bytes in = ");
        buff.append(bytesIn);
		buff.append(", bytes out = ");
        buff.append(bytesOut);
        // transport info
        buff.append(", communication layer name = ");
        buff.append(clName);
        buff.append(", transport version = ");
        buff.append(clVers);
        buff.append(", transport Rx = ");
        buff.append(clRx);
        buff.append(", transport Tx = ");
        buff.append(clTx);
        buff.append(", transport wait = ");
        buff.append(clWait);
        // protocol info
        buff.append(", protocol name = ");
        buff.append(protName);
        buff.append(", protocol version = ");
        // The protocol version is shown in hexadecimal, e.g. 258 prints as 102.
        buff.append(Integer.toHexString(protVers.intValue()));
        buff.append(", device net address = ");
        buff.append(devNetAddr);
        buff.append(", network = ");
        buff.append(network);
        buff.append(", Via header = ");
        buff.append(viaHeader);
        buff.append(".");

		return (buff.toString()); 
	}

	/**
	 * Abstract version of a Type.
	 * Subclassed according to what type of data is needed in the Message.
	 */
    public class DeviceConnectionType implements Loggable
	{
		public int code;
		public String name;

		public DeviceConnectionType(int code, String name)
		{
			this.code = code;
			this.name = name;
		}
		public void toCanonical(java.util.List h)
        {
			h.add(name);
			h.add(new Integer(code));
        }

		public int getCode() { return code; }
		public String getText() { return (name); }
		public Loggable getNested() { return (null); }
		public Loggable getNested(int index) { return (null); }

		public String toString() { return (name); }
		/**
		 * Does nothing by default; only PPP types read extra values from the report.
		 */
		public void setInfo(ConnectionReport cr) {}
	}

	/**
	 * Holds an unknown type of connection.
	 */
    public class Unknown extends DeviceConnectionType
	{
		public Unknown()
		{
            super(UNK, "Unknown");
		}
    }

	/**
	 * Holds modem specific connection data.
	 */
    public class Modem extends PPP
	{
		public Modem()
		{
            super(MOD, "Modem");
		}
    }
    public class LAN extends DeviceConnectionType
	{
		public LAN()
		{
            super(LAN, "LAN");
		}
    }
    public class PBX extends PPP
	{
		public PBX()
		{
            super(PBX, "PBX");
		}
    }
    public class Wireless extends DeviceConnectionType
	{
		public Wireless()
		{
            super(WRL, "Wireless");
		}
    }

    /**
     * Base for dial-up types that carry a dialed number and speed.
     */
    public abstract class PPP extends DeviceConnectionType
	{
		private int speed;
		private String dialed;

		public PPP(int code, String name) { super(code, name); }

		/**
		 * Replaces the base output, so the name and code are not written for PPP types.
		 */
		public void toCanonical(java.util.List h)
        {
			h.add(dialed);
			h.add(new Integer(speed));
        }

		/**
		 * Each value is only replaced when present; otherwise speed stays 0 and dialed stays null.
		 */
		public void setInfo(ConnectionReport cr)
		{
            Object o = cr.getPropertyValue("pppspeed");
            if (o != null && (o instanceof Integer))
                speed = ((Integer)o).intValue();
			o = cr.getPropertyValue("pppnumber");
            if (o != null)
                dialed = o.toString();
		}
        public void setSpeed(int s)
        {
            speed = s;
        }
        public void setDialed(String d)
        {
            dialed = d;
        }
        public int getSpeed() {return speed;}
        public String getDialed() {return dialed;}

		public String toString()
		{
			StringBuffer buff = new StringBuffer();
            buff.append(super.toString());
            buff.append(" ");
			buff.append(dialed);
			buff.append(" ");
			buff.append(speed);
			return (buff.toString());
		}
    }
}
