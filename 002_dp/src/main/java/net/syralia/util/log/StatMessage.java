package net.syralia.util.log;

import java.util.Date;
import java.util.List;

import net.syralia.util.db.IdbObj;

/**
 * A statistics record logged through Log and stored in the StatMessage table.
 * <p>
 * The canonical form of a Loggable is a list: type code, subtype code, class factory name
 * ("" for the default LoggableMessageFactory), then the values. Integer values fill valueInt to
 * valueInt9 in order, String values (and nulls) fill valueStr to valueStr9 in order, and a
 * Date, Float or Long value goes to valueDate, valueFloat or valueLong.
 */
public class StatMessage implements LogMessage, IdbObj {

	private static final int NB_VALUES = 9;

	private int id;
	private Date time;
	private String evtId;
	private int type;
	private int subType;
	private String[] valueStr = new String[NB_VALUES];
	private int[] valueInt = new int[NB_VALUES];
	private float valueFloat;
	private Date valueDate;
	private long valueLong;
	private String classFactory;
	private String clusterId;
	private String serverId;
	private String text;

	/**
	 * Builds a message for event evtId from a canonical value list, stamped with the current
	 * time and this server's cluster and server ids.
	 */
	public StatMessage(String evtId, List values) {
		this.evtId = evtId;
		this.time = new Date();
		// When a property is unset the id is "".
		this.clusterId = System.getProperty("server.cluster.id", "");
		this.serverId = System.getProperty("server.name", "");
		int nbInt = 0;
		int nbStr = 0;
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			// Positions 0 to 2 are fixed. Type and subtype must be Numbers, or the cast throws
			// ClassCastException.
			if (i == 0)
				type = ((Number)v).intValue();
			else if (i == 1)
				subType = ((Number)v).intValue();
			else if (i == 2)
				classFactory = (v == null) ? null : v.toString();
			else if (v instanceof Integer) {
				// Integers past the ninth are dropped. Strings past the ninth are dropped the same
				// way below.
				if (nbInt < NB_VALUES)
					valueInt[nbInt++] = ((Integer)v).intValue();
			}
			else if (v instanceof Date)
				valueDate = (Date)v;
			else if (v instanceof Float)
				valueFloat = ((Float)v).floatValue();
			else if (v instanceof Long)
				valueLong = ((Long)v).longValue();
			else if (nbStr < NB_VALUES)
				valueStr[nbStr++] = (v == null) ? null : v.toString();
		}
	}

	/**
	 * Used when reading a row. The arguments follow the column order of StatMessageDB.DB_ELEMENTS.
	 */
	public StatMessage(int id, Date time, String evtId, int type, int subType,
			String valueStr, String valueStr2, String valueStr3, String valueStr4,
			String valueStr5, String valueStr6, String valueStr7, String valueStr8,
			String valueStr9,
			int valueInt, int valueInt2, int valueInt3, int valueInt4, int valueInt5,
			int valueInt6, int valueInt7, int valueInt8, int valueInt9,
			float valueFloat, Date valueDate, long valueLong, String classFactory,
			String clusterId, String serverId) {
		this.id = id;
		this.time = time;
		this.evtId = evtId;
		this.type = type;
		this.subType = subType;
		// Slot i of each array backs the getter with suffix i + 1. Slot 0 backs the getter without
		// a suffix.
		this.valueStr = new String[] {valueStr, valueStr2, valueStr3, valueStr4, valueStr5,
				valueStr6, valueStr7, valueStr8, valueStr9};
		this.valueInt = new int[] {valueInt, valueInt2, valueInt3, valueInt4, valueInt5,
				valueInt6, valueInt7, valueInt8, valueInt9};
		this.valueFloat = valueFloat;
		this.valueDate = valueDate;
		this.valueLong = valueLong;
		this.classFactory = classFactory;
		this.clusterId = clusterId;
		this.serverId = serverId;
	}

	/**
	 * The record id as text.
	 */
	public String getName() {
		return String.valueOf(id);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getId()               { return id; }
	public Date getTime()            { return time; }
	public String getEvtId()         { return evtId; }
	public int getType()             { return type; }
	public int getSubType()          { return subType; }
	public String getValueStr()      { return valueStr[0]; }
	public String getValueStr2()     { return valueStr[1]; }
	public String getValueStr3()     { return valueStr[2]; }
	public String getValueStr4()     { return valueStr[3]; }
	public String getValueStr5()     { return valueStr[4]; }
	public String getValueStr6()     { return valueStr[5]; }
	public String getValueStr7()     { return valueStr[6]; }
	public String getValueStr8()     { return valueStr[7]; }
	public String getValueStr9()     { return valueStr[8]; }
	public int getValueInt()         { return valueInt[0]; }
	public int getValueInt2()        { return valueInt[1]; }
	public int getValueInt3()        { return valueInt[2]; }
	public int getValueInt4()        { return valueInt[3]; }
	public int getValueInt5()        { return valueInt[4]; }
	public int getValueInt6()        { return valueInt[5]; }
	public int getValueInt7()        { return valueInt[6]; }
	public int getValueInt8()        { return valueInt[7]; }
	public int getValueInt9()        { return valueInt[8]; }
	public float getValueFloat()     { return valueFloat; }
	public Date getValueDate()       { return valueDate; }
	public long getValueLong()       { return valueLong; }
	public String getClassFactory()  { return classFactory; }
	public String getClusterId()     { return clusterId; }
	public String getServerId()      { return serverId; }

	/**
	 * The text set with setText, or the type, subtype and event id when none was set.
	 */
	public String toString() {
		if (text != null)
			return text;
		return "StatMessage type " + type + ", subtype " + subType + ", event " + evtId;
	}
}
