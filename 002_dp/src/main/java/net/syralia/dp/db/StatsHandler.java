/*
 * Answers remote statistics requests sent as XML documents. execute refreshes the static debug
 * flag from properties, reads the Family attribute of the first StatsFamily element and dispatches
 * to the device, server or records processor. Each processor looks up elements anywhere under the
 * root and builds a list of ServerIdentificationImpl from the Server elements. It computes the
 * requested data and wraps it in a new document whose root element is named result. Malformed
 * input raises BadParameterException. A family that matches none of the three constants yields a
 * null result.
 */
package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.ServerIdentificationImpl;
import net.syralia.util.log.Log;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.StatMessageSQLObj;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The handler that provides the server
 * with the ability to respond to remote stats requests
 */
public class StatsHandler implements Handler
{
	public static final String RESULT = "result";
	public static final String STATS_HANDLER_NAME = "stats";
	public static final String STATS_HANDLER_APP = "_stats";
	public static final String STATS_FAMILY = "StatsFamily";
	public static final String ATTR_FAMILY = "Family";
	public static final String FAMILY_DEVICES = "Devices";
	public static final String FAMILY_SERVER = "Server";
	public static final String FAMILY_RECORDS = "Records";
	private static final String STATS_DEBUG = "server.stats.debug";

	/**
	 * Static, so it is shared by every instance and keeps its last value when the property is
	 * later undefined.
	 */
	private static boolean debug = false;

	public String getName()
	{
		return STATS_HANDLER_NAME;
	}
	public String getAppName()
	{
		return STATS_HANDLER_APP;
	}

	public Result execute(ParameterSource ps) throws BadParameterException
	{
		Result result = null;

		// Read on each call; only the exact string "true" enables debug logging.
		if (PropertiesManager.getInstance().isDefined(STATS_DEBUG))
		{
			String dbgStr = PropertiesManager.getInstance().getProperty(STATS_DEBUG);
			debug = dbgStr.equals("true");
		}

		Element e = ps.getDocument().getDocumentElement();
		// getElementsByTagName searches all descendants, not only direct children; only the first
		// match is used.
		NodeList statsFam = e.getElementsByTagName(STATS_FAMILY);
		String family = null;
		if (statsFam == null || statsFam.getLength() == 0)
			throw new BadParameterException("Missing '" + STATS_FAMILY + "' element(s) in remote stats request");

		Element famElem = (Element) statsFam.item(0);
		family = famElem.getAttribute(ATTR_FAMILY);
		// These checks are independent ifs on distinct constants, so at most one matches; a
		// missing Family attribute reads as an empty string and matches none.
		if (family.equals(FAMILY_DEVICES))
			result = processDevicesRequest(e);
		if (family.equals(FAMILY_SERVER))
			result = processServerRequest(e);
		if (family.equals(FAMILY_RECORDS))
			result = processRecordsRequest(e);

		return result;
	}

	/**
	 * Expects one or more Interval elements (Id, Start, End), Statistic elements (Code) and Server
	 * elements; all three are required.
	 */
	private Result processServerRequest(Element root) throws BadParameterException
	{
		// Obtain intervals
		NodeList intervals = root.getElementsByTagName("Interval");
		int intervalsLen = 0;
		if (intervals == null || intervals.getLength() == 0)
			throw new BadParameterException("Missing 'Intervals' element(s) in remote stats request");
		intervalsLen = intervals.getLength();

		if (debug)
		{
			Log.log(this, "Received remote stats request with " + intervalsLen +
				" intervals", 1, 512);
		}

		// Obtain statistics
		NodeList stats = root.getElementsByTagName("Statistic");
		int statsLen = 0;
		if (stats == null || stats.getLength() == 0)
			throw new BadParameterException("Missing 'Statistic' element(s) in remote stats request");
		statsLen = stats.getLength();

		if (debug)
		{
			Log.log(this, "Received remote stats request with " + statsLen +
				" statistics", 1, 512);
		}

		// Obtain servers to query
		int targetsLen = 0;
		NodeList servers = root.getElementsByTagName("Server");
		if (servers == null || servers.getLength() == 0)
			throw new BadParameterException("Missing 'Server' element(s) in remote stats request");
		targetsLen = servers.getLength();

		if (debug)
		{
			Log.log(this, "Received remote stats request with " + targetsLen +
				" statistics", 1, 512);
		}

		// generate stats requested by sending server
		int[] statCodesInt = new int[statsLen];
		HashMap intervalHash = new HashMap();
		ArrayList targets = new ArrayList();
		for (int i = 0; i < intervalsLen; i++)
		{
			try
			{
				Element e = (Element) intervals.item(i);
				String start = e.getAttribute("Start");
				String end = e.getAttribute("End");
				String id = e.getAttribute("Id");
				// Start and End are milliseconds since the epoch, so Start="0" End="60000" gives
				// the first minute of 1970 UTC. A missing attribute reads as "" and fails parsing,
				// which surfaces as BadParameterException.
				TimeInterval interval = new TimeInterval(new Date(Long.parseLong(start)),
					new Date(Long.parseLong(end)));
				// Intervals are keyed by their Id attribute; a repeated Id replaces the earlier
				// interval.
				intervalHash.put(id, interval);
			}
			catch (NumberFormatException nfe)
			{
				throw new BadParameterException("Bad attribute in <Interval> element of remote stat request: " +
					nfe.toString());
			}
		}

		for (int i = 0; i < statsLen; i++)
		{
			try
			{
				Element e = (Element) stats.item(i);
				int code = Integer.parseInt(e.getAttribute("Code"));
				// Codes keep document order, one slot per Statistic element.
				statCodesInt[i] = code;
			}
			catch (NumberFormatException nfe)
			{
				throw new BadParameterException("Bad attribute in <Statistic> element of remote stat request: " +
					nfe.toString());
			}
		}

		for (int i = 0; i < targetsLen; i++)
		{
			Element e = (Element) servers.item(i);
			String serverId = e.getAttribute("ServerId");
			String clusterId = e.getAttribute("ClusterId");
			// The constructor takes the cluster id first and the server id second; absent
			// attributes become empty strings.
			targets.add(new ServerIdentificationImpl(clusterId, serverId));
		}

		// generate and send responses
		GenServerStats sStats = new GenServerStats();
		// Stats are generated before statsToXML is called. The XML element is created in resultDoc
		// because DOM nodes can only be appended within the document that owns them.
		sStats.genLocalStats(targets, statCodesInt, intervalHash);
		DocumentImpl resultDoc = new DocumentImpl();
		Element resultElem = resultDoc.createElement(RESULT);
		resultDoc.appendChild(resultElem);
		Element statsXMLElem = sStats.statsToXML(resultDoc);
		resultElem.appendChild(statsXMLElem);

		return new ResultImpl(resultDoc);
	}

	private Result processDevicesRequest(Element root) throws BadParameterException
	{
		// Obtain ids
		NodeList ids = root.getElementsByTagName("Id");
		// Exactly one Id element is required; it carries both the device Id and the EvtId
		// attributes.
		if (ids == null || ids.getLength() != 1)
			throw new BadParameterException("Missing or multiple 'Id' element(s) in remote stats request");
		Element eId = (Element) ids.item(0);
		String id = eId.getAttribute("Id");
		String evtId = eId.getAttribute("EvtId");

		// Obtain type
		int statCodeInt = 0;
		NodeList types = root.getElementsByTagName("Type");
		// Exactly one Type element is accepted, and its Code must parse as an int.
		if (types == null || types.getLength() != 1)
			throw new BadParameterException("Missing or multiple 'Type' element(s) in remote stats request");
		Element type = (Element) types.item(0);
		try
		{
			statCodeInt = Integer.parseInt(type.getAttribute("Code"));
		}
		catch (NumberFormatException nfe)
		{
			throw new BadParameterException("Bad attribute in <Type> element of remote stat request: " +
				nfe.toString());
		}

		// Obtain servers to query
		int targetsLen = 0;
		ArrayList targets = new ArrayList();
		NodeList servers = root.getElementsByTagName("Server");
		if (servers == null || servers.getLength() == 0)
			throw new BadParameterException("Missing 'Server' element(s) in remote stats request");
		targetsLen = servers.getLength();

		if (debug)
		{
			Log.log(this, "Received remote stats request for " + targetsLen +
				" server(s), devId = " + id + ", evtId = " + evtId +
				", code = " + statCodeInt , 1, 512);
		}

		for (int i = 0; i < targetsLen; i++)
		{
			Element e = (Element) servers.item(i);
			String serverId = e.getAttribute("ServerId");
			String clusterId = e.getAttribute("ClusterId");
			if (debug)
			{
				Log.log(this, "Received remote stats request for server " +
					clusterId + "." + serverId, 1, 512);
			}
			targets.add(new ServerIdentificationImpl(clusterId, serverId));
		}

		// generate stat requested by sending server
		GenDeviceStats devstats = new GenDeviceStats(id, targets, evtId);
		// The stat is generated first; only then are the current int and date values read from
		// devstats.
		devstats.genStat(statCodeInt);
		int statInt = devstats.getCurrStatInt();
		Date statDate = devstats.getCurrStatDate();

		// generate and send response
		DocumentImpl resultDoc = new DocumentImpl();
		Element resultElem = resultDoc.createElement(RESULT);
		resultDoc.appendChild(resultElem);
		Element valuesElem = resultDoc.createElement("Values");
		resultElem.appendChild(valuesElem);
		// Int is always written. Date is written only when present, as epoch milliseconds in
		// decimal text.
		valuesElem.setAttribute("Int", statInt + "");
		if (statDate != null)
			valuesElem.setAttribute("Date", statDate.getTime() + "");

		return new ResultImpl(resultDoc);
	}

	/**
	 * Expects exactly one SQLObj element. Its LastId, DevId, EventId and Type attributes are
	 * optional and applied only when non-empty. Max is required.
	 */
	private Result processRecordsRequest(Element root) throws BadParameterException
	{
		StatMessageSQLObj smSql = new StatMessageSQLObj();
		int i = 0;

		NodeList statsFam = root.getElementsByTagName("SQLObj");
		if (statsFam == null || statsFam.getLength() != 1)
			throw new BadParameterException("Missing or multiple 'SQLObj' element(s) in remote stats request");

		// set the values for the sql object
		ConfigDB confDB = new ConfigDB();
		Element smElem = (Element) statsFam.item(0);
		String lastStr = smElem.getAttribute("LastId");
		if (lastStr != null && !lastStr.equals(""))
			smSql.setLastItem((StatMessage) confDB.statMessage.get(lastStr));
		String devStr = smElem.getAttribute("DevId");
		if (devStr != null && !devStr.equals(""))
			smSql.setDevId(devStr);
		String eventStr = smElem.getAttribute("EventId");
		if (eventStr != null && !eventStr.equals(""))
			smSql.setEventId(eventStr);
		String typeStr = smElem.getAttribute("Type");
		if (typeStr != null && !typeStr.equals(""))
		{
			int typeInt = -1;
			try
			{
				// An unparseable Type does not raise an error; it is passed on as -1.
				typeInt = Integer.parseInt(typeStr);
			}
			catch (NumberFormatException nfe) {}
			smSql.setType(typeInt);
		}
		String ordStr = smElem.getAttribute("Order");
		// Only "true" selects ascending order; any other value, including a missing attribute,
		// gives descending.
		smSql.setAscending(ordStr.equals("true"));
		int maxInt = 0;
		String maxStr = smElem.getAttribute("Max");

		try
		{
			// A missing Max reads as "" and fails parsing, so this attribute is effectively
			// mandatory.
			maxInt = Integer.parseInt(maxStr);
		}
		catch (NumberFormatException nfe)
		{
			throw new BadParameterException("Bad attribute in <SQLObj> element of remote stat request: " +
				nfe.toString());
		}

		// Obtain servers to query
		int targetsLen = 0;
		ArrayList targets = new ArrayList();
		NodeList servers = root.getElementsByTagName("Server");
		if (servers == null || servers.getLength() == 0)
			throw new BadParameterException("Missing 'Server' element(s) in remote stats request");
		targetsLen = servers.getLength();

		for (i = 0; i < targetsLen; i++)
		{
			Element e = (Element) servers.item(i);
			String serverId = e.getAttribute("ServerId");
			String clusterId = e.getAttribute("ClusterId");
			targets.add(new ServerIdentificationImpl(clusterId, serverId));
		}
		// The target servers are attached to the query object itself rather than passed separately
		// to getList.
		smSql.setServers(targets);

		// generate stat requested by sending server
		ArrayList localStats = confDB.statMessage.getList(smSql, maxInt);

		// generate and send response
		DocumentImpl resultDoc = new DocumentImpl();
		Element resultElem = resultDoc.createElement(RESULT);
		resultDoc.appendChild(resultElem);
		// The message list is serialized into resultDoc and attached under the result root.
		Element smListElem = SmSource.smsToXML(localStats, resultDoc);
		resultElem.appendChild(smListElem);

		return new ResultImpl(resultDoc);
	}
}
