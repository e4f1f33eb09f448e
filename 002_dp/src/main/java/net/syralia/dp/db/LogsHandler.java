/*
 * Serves the remote request that LogSource.getXMLRequest builds. It rebuilds a LogFilterDB from
 * the single Filter element and from any Server elements. It then runs the query and the count on
 * the local LogDestinationDB and returns both under a result element.
 */
package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.Date;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.ServerIdentificationImpl;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LogsHandler implements Handler
{
	public static final String	RESULT = "result";
	public static final String	LOGS_HANDLER_NAME = "logs";
	public static final String	LOGS_HANDLER_APP = "_logs";

	private static final String LOGS_DEBUG = "server.logs.debug";
	/**
	 * This static flag is shared by all instances. Each call refreshes it from the property when
	 * that property is defined; otherwise the previous value is kept.
	 */
	private static boolean debug = false;

	public String getName()
	{
		return LOGS_HANDLER_NAME;
	}

	public String getAppName()
	{
		return LOGS_HANDLER_APP;
	}

	public Result execute (ParameterSource src)
												throws BadParameterException
	{
		if (PropertiesManager.getInstance().isDefined(LOGS_DEBUG))
			debug = PropertiesManager.getInstance().getProperty(LOGS_DEBUG).equals("true");

		Element root = src.getDocument().getDocumentElement();

		// Filter
		NodeList filterNl = root.getElementsByTagName (LogSource.FILTER);
		// Exactly one Filter element must appear anywhere in the document. None, or more than one,
		// rejects the request.
		if (filterNl == null || filterNl.getLength() != 1)
		{
			throw new BadParameterException("Missing or more then one'" + LogSource.FILTER 
				+ "' element(s) in remote logs request"
			);
		}

		// Construct a LogFilter from <filter> element
		LogFilterDB		filter = new LogFilterDB();

		// Severity, Keywords, MustKeywords and MaxNb are required, because a missing attribute
		// gives "" and parseInt fails on it. Bad numbers here, or in the time bounds, are reported
		// as BadParameterException.
		try
		{
			Element filterEl = (Element)filterNl.item(0);

			// Order: descending(true) or ascending(false).
			filter.setDescending(filterEl.getAttribute(LogSource.ATTR_ORDER).equals("true"));

			// lastShown id as String and timestamp.
			{
				// A LastTime child, when present, refines the last-shown position with a timestamp
				// that keeps its nanoseconds.
				String lastShown = filterEl.getAttribute(LogSource.ATTR_LASTID);
				NodeList timeNl = filterEl.getElementsByTagName (LogSource.LASTTIME);
				if (timeNl.getLength() > 0)		// found lastTime
				{
					Element timeEl = (Element)timeNl.item(0);
					Date lastShownTime = LogSource.timestampFromXML (timeEl);
					filter.setLastShown(lastShown, lastShownTime);
				}
				else
				{
					filter.setLastShown(lastShown);
				}
			}

			// int
			filter.setSeverity(Integer.parseInt(filterEl.getAttribute(LogSource.ATTR_SEV)));
			filter.setKeywords(Integer.parseInt(filterEl.getAttribute(LogSource.ATTR_KEYW)));
			filter.setMustKeywords(Integer.parseInt(filterEl.getAttribute(LogSource.ATTR_MUSTKEYW)));

			// String 
			filter.setThread(filterEl.getAttribute(LogSource.ATTR_THREAD));
			filter.setClassName(filterEl.getAttribute(LogSource.ATTR_CLASS));
			filter.setMsg(filterEl.getAttribute(LogSource.ATTR_MSG));

			// Date
			String start = filterEl.getAttribute(LogSource.ATTR_START);
			// Bounds are epoch milliseconds as getXMLRequest writes them. An empty or missing
			// value leaves that end of the range open.
			if (start != null && !start.equals("")) 
				filter.setTimeStart(new Date(Long.parseLong(start)));
			String end = filterEl.getAttribute(LogSource.ATTR_END);
			if (end != null && !end.equals("")) 
				filter.setTimeEnd(new Date(Long.parseLong(end)));

			// String
			filter.setId(filterEl.getAttribute(LogSource.ATTR_ID));
			filter.setTag(filterEl.getAttribute(LogSource.ATTR_TAG));

			// Number of log items to return.
			filter.setMaxNb(Integer.parseInt(filterEl.getAttribute(LogSource.ATTR_MAXNB)));
		}
		catch (NumberFormatException exc)
		{
			throw new BadParameterException(
				"Bad attribute in <Filter> element of remote log request: "
				+ exc.toString()
			);
		}

		// Optional Servers list.
		NodeList nb = root.getElementsByTagName(LogSource.SERVER);
		// Server elements are collected from anywhere in the document. Each one becomes a
		// (cluster, server) identification; with no Server elements, the filter's servers are not
		// set.
		if (nb != null && nb.getLength() > 0)
		{
			ArrayList serverIds = new ArrayList();
			int size = nb.getLength();
			for (int i=0; i<size; i++)
			{
				Element serverEl = (Element)nb.item(i);
				String serverId = serverEl.getAttribute(LogSource.ATTR_SERVERID);
				String clusterId = serverEl.getAttribute(LogSource.ATTR_CLUSTERID);
				ServerIdentificationImpl id = new ServerIdentificationImpl(clusterId, serverId);
				serverIds.add(id);
			}
			filter.setServers(serverIds);
		}

		LogDestinationDB	destDb = new LogDestinationDB();
		ArrayList			result = destDb.getEntries(filter);

		// The count comes from a separate call with the same filter. It is sent as the Total
		// element, which LogSource.logsFromXML reads into its total.
		int total = destDb.getTotal(filter);

		// build up the result document
		DocumentImpl	produced = new DocumentImpl();
		// Logs and Total are placed directly under this root, and the client finds them by tag
		// name at any depth.
		Element		resultEl = produced.createElement (RESULT);
		produced.appendChild(resultEl);

		resultEl.appendChild (LogSource.logsToXML(result, produced));
		resultEl.appendChild (LogSource.totalElement(total, produced));

		return new ResultImpl(produced);
	}
}
