/*
 * Holds a cache of merged log entries and fills it either from the local LogDestinationDB or from
 * a remote server. For a remote fetch it sends an XML filter request and parses the reply with
 * logsFromXML. getLogs decides whether a refetch is needed: it compares the requested sort order
 * with the cached one and counts the entries left after lastMerged. getNext then reads the entry
 * after lastMerged without advancing it. The static XML helpers define the wire format that
 * LogsHandler parses on the serving side, so any change to an attribute name must be made on both
 * sides.
 */
package net.syralia.dp.db;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.syralia.appproto.RemoteMessage;
import net.syralia.util.XMLUtil;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogArchiveFilter;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.db.LogEntrySQLObj;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class to merge together multiple log archives.
 * Data may either come from the local SQL database
 * or be retrieved from a remote server over HTTP.
 *
 * Each call to getLogs() requests new data when not
 * enough entries remain after lastMerged; getNext()
 * returns the entry following lastMerged, or null
 * if there is none.
 */
public class LogSource
{
	// Filter
		public static final String FILTER = "Filter";
		public static final String ATTR_ORDER = "Order";
		public static final String ATTR_LASTID = "LastId";
		public static final String ATTR_SEV = "Severity";
		public static final String ATTR_KEYW = "Keywords";
		public static final String ATTR_MUSTKEYW = "MustKeywords";
		public static final String ATTR_THREAD = "Thread";
		public static final String ATTR_CLASS = "Class";
		public static final String ATTR_CALLERINSTANCE = "CallerInst";
		public static final String ATTR_CALLERSTRING = "CallerStr";
		public static final String ATTR_MSG = "Msg";
		public static final String ATTR_START = "StartInt";
		public static final String ATTR_END = "EndInt";
		public static final String ATTR_ID = "Id";
		public static final String ATTR_TAG = "Tag";
		public static final String ATTR_MILLIS = "Millis";
		public static final String ATTR_NANOS = "Nanos";
		public static final String ATTR_MAXNB = "MaxNb";
		public static final String ATTR_SERVERID = "ServerId";
		public static final String ATTR_CLUSTERID = "ClusterId";

		public static final String TIME = "Time";
		public static final String LASTTIME = "LastTime";
		public static final String SERVERS = "Servers";
		public static final String SERVER = "Server";

	// Response
		public static final String LOGS = "Logs";
		public static final String LOG = "Log";
		public static final String TOTAL = "Total";

	// Local storage
		public ArrayList		logs = null;	// merged entries
		/**
		 * This is an index into logs of the last entry already consumed, and -1 means none.
		 * Callers move it forward themselves, since getNext only reads it.
		 */
		public int		lastMerged = -1;
		public Server	target = null;
		public ArrayList	servers = null;
		private LogEntry lastUsedLocal = null;
		/**
		 * Direction of the current cache. getLogs compares it with lastUsed.isAscending() and
		 * flips it when they differ.
		 */
		public boolean		order = true;
		/**
		 * Stays null until the first remote failure; GenServerStats.processRemoteError then
		 * records errors per target in it.
		 */
		private HashMap 	errors = null;
		/**
		 * Set from LogDestinationDB.getTotal for a local fetch, or from the remote Total element,
		 * which gives 0 when that element is absent.
		 */
		private int			total = 0;

	public LogSource (ArrayList servers)
	{
		this (null, servers);
	}

	public LogSource(Server target, ArrayList servers)
	{
		this.target = target;
		this.servers = servers;
		logs = new ArrayList();
	}

	/**
	 * With an empty server list nothing happens and the cache is kept. numLogs is both the refill
	 * threshold and the page size passed to the filter builder.
	 */
	public void getLogs (LogEntrySQLObj lastUsed, int numLogs, 
			ArrayList lastShownIds, boolean local)
	{
		if (servers.size() == 0) return;

		LogEntry	lastUsedEntry =	(LogEntry)lastUsed.getLastItem();

		// Same order: lastMerged is moved using the ids shown last time, and the entry at it
		// becomes the anchor for the next filter.
		if (order == lastUsed.isAscending())
		{
			setLastMerged(lastUsedEntry, lastShownIds);
			if (lastMerged >= 0) lastUsedLocal = (LogEntry)logs.get(lastMerged);
		}
		else
		{
			// Reversed order: the cached entries are useless, so the cache is emptied, and its
			// first entry is kept as the anchor before the cache is cleared.
			order = !order;

			if (logs.size() > 0) lastUsedLocal = (LogEntry)logs.get(0);
			else lastUsedLocal = null;

			logs = new ArrayList();
			lastMerged = -1;
		}

		// This is the number of cached entries not yet consumed. For example, 10 cached entries
		// with lastMerged 4 leave 5; with numLogs 5 that is not more than 5, so a fetch follows.
		int		amount = logs.size () - lastMerged - 1;

		if (amount > numLogs) return;

		LogFilterBuilder	builder = new LogFilterBuilder (lastUsed);
		LogFilterDB		lastUsedFilter = builder.getLogFilter (numLogs, lastUsedLocal, servers);

		// If local 'filter' the data and get it directly from database
		if (local) 
		{
			LogDestinationDB	destDb = new LogDestinationDB ();

			// A local fetch replaces the cache outright and resets lastMerged. A remote fetch gets
			// the same reset inside logsFromXML.
			logs = destDb.getEntries (lastUsedFilter);
			lastMerged = -1;
			total = destDb.getTotal (lastUsedFilter);
		}
		else	// If remote (send request over HTTP)
		{
			Document xml = getXMLRequest (lastUsedFilter);

			// Uses the target given to the constructor; when the one-argument constructor was
			// used, target is null.
			remoteRequest (target, xml);
		}
	}

	/**
	 * If the target is inactive, the send returns false, or an exception is thrown (including a
	 * bad reply from logsFromXML), the failure is recorded in errors and the cache is left as it
	 * was.
	 */
	private void remoteRequest(Server target, Document xml)
	{
		RemoteMessage	message = new RemoteMessage(target.getURL());

		message.putOutXML(xml);

		boolean	serverError = false;
		ServersListManager  manager = new ServersListManager();

		if (manager.isActive (target) == false) serverError = true;
		else
		{
			try
			{
				if (message.sendRequest())
				{
					Document inXML = message.getInXML();
					logsFromXML(inXML);
				}
				else serverError = true;
			}
			catch (Exception exc)
			{
				Log.log(this, "LogSource.remoteRequest(): " + exc.toString(), 
					4, 18);
				serverError = true;
			}
		}

		if (serverError)
		{
			if (errors == null) errors = new HashMap ();
			GenServerStats.processRemoteError (target, errors, false);
		}
	}

	/**
	 * Create a <Logs> XML element containing list of logs.
	 *
	 * @param	logs	List of log entires
	 * @param	doc	DocumentImpl object used to create elements.
	 * @return	Logs element
	 */
	public static Element logsToXML(ArrayList logs, DocumentImpl doc)
	{
		Element	logsEl = doc.createElement (LogSource.LOGS);

		for (int i=0; i<logs.size(); i++)
			logsEl.appendChild (logToXML ((LogEntry)logs.get(i), doc));

		return logsEl;
	}

	/**
	 * Writes the count as the text of a Total element, which logsFromXML parses back with
	 * Integer.parseInt.
	 */
	public static Element totalElement (int total, DocumentImpl doc)
	{
		Element	totalEl = doc.createElement (TOTAL);

		totalEl.appendChild (doc.createTextNode ("" + total));

		return totalEl;
	}

	/**
	 * Only reads and does not advance lastMerged, so repeated calls return the same entry until
	 * the caller moves lastMerged.
	 */
	public LogEntry getNext ()
	{
		LogEntry		toReturn = null;

		if (lastMerged + 1 < logs.size()) toReturn = (LogEntry)logs.get(lastMerged + 1);

		return toReturn;
	}

	/**
	 * Returns the next cached entry only if it sorts on the correct side of onPage. Time is
	 * compared first, then cluster id, then server id. When order is false, next must be greater
	 * than onPage; when it is true, next must be smaller. Equal keys return null. compareDates
	 * returns only -1, 0 or 1, so the test against -1 covers every earlier time.
	 */
	public LogEntry getNext (boolean order, LogEntry onPage)
	{
		LogEntry		toReturn = null;

		if (lastMerged + 1 < logs.size())
		{
			LogEntry next = (LogEntry)logs.get(lastMerged + 1);
			int result = compareDates (next.getTime(), onPage.getTime());

			if (!order)
			{
				if (result > 0 ||
						result == 0
			&& (next.getClusterId().compareTo(onPage.getClusterId()) > 0
				|| next.getClusterId().compareTo(onPage.getClusterId()) == 0
				&& next.getServerId().compareTo(onPage.getServerId()) > 0))
					toReturn = next;
			}
			else
			{
				if (result == -1 ||
						result == 0
			&& (next.getClusterId().compareTo(onPage.getClusterId()) < 0
				|| next.getClusterId().compareTo(onPage.getClusterId()) == 0
				&& next.getServerId().compareTo(onPage.getServerId()) < 0))
					toReturn = next;
			}
		}

		return toReturn;
	}

	/**
	 * Set the last-merged record to the record immediately
	 * before the first cached record that follows lastUsed
	 * in retrievedIds.
	 */
	private void setLastMerged(LogEntry lastUsed, ArrayList retrievedIds)
	{
		// Leaves lastMerged unchanged when there is no previous entry, no shown ids, or nothing
		// has been merged yet.
		if (lastUsed == null || retrievedIds.size() == 0 || lastMerged < 0)
			return;

		// Find the matching lastMerged in the newly query data
		int i = 0;
		for (i=0; i<retrievedIds.size(); i++)
		{
			LogEntry current = (LogEntry)retrievedIds.get(i);
			if (current.getId() == lastUsed.getId()
					&& lastUsed.getClusterId().equals(current.getClusterId())
					&& lastUsed.getServerId().equals(current.getServerId()))
				break;
		}
		// lastUsed must appear in retrievedIds, matched by id, cluster and server; otherwise the
		// method fails with a RuntimeException.
		if (i == retrievedIds.size())
			throw new RuntimeException("LogSource.setLastMerged() unable to find lastUsed LogEntry.");

		// Find an ID in retrievedIds, that is in the current cached
		// set of logs, but after lastUsed.
		// [i+1, retrievedIds.size() - 1]
		for (int j=i+1; j<retrievedIds.size(); j++)
		{
			LogEntry nextId = (LogEntry)retrievedIds.get(j);

			// If id is found in the cached list, then set
			// lastMerged to be the previous element so that in next call to
			// getNext(), the same element will be returned.
			for (i=0; i<logs.size(); i++)
			{
				LogEntry cached = (LogEntry)logs.get(i);
				if (cached.getId() == nextId.getId()
						&& cached.getClusterId().equals(nextId.getClusterId())
						&& cached.getServerId().equals(nextId.getServerId()))
				{
					// A match at cached index 3 sets lastMerged to 2, so getNext returns that
					// cached entry again.
					lastMerged = i - 1;
					break;
				}
			}

			// When the inner loop finds no match, i ends equal to logs.size() and the next shown
			// id is tried. If none of the later ids is cached, lastMerged stays as it was.
			if (i < logs.size())	// found in the lastMerged List
				break;
		}
	}

	/////////////////////////////////////////////////////
	// XML Methods
	/////////////////////////////////////////////////////

		/**
		 * Gnerate an XML Document containing a <logs> request.
		 */
		private Document getXMLRequest(LogArchiveFilter lastUsedFilter)
		{
			// The root name "logs" and app "_logs" are the same values that LogsHandler returns
			// from getName and getAppName.
			Document	produced = new DocumentImpl();
			Element		logs = produced.createElement ("logs");

			logs.setAttribute("app", "_logs");
			produced.appendChild (logs);

			Element filter = produced.createElement("Filter");
			logs.appendChild(filter);

			// The value of getDescending is sent as "true" or "false", and LogsHandler treats only
			// "true" as descending.
			filter.setAttribute (ATTR_ORDER, "" + lastUsedFilter.getDescending());
			filter.setAttribute (ATTR_LASTID, lastUsedFilter.getLastShown()); 
			filter.setAttribute (ATTR_SEV, "" + lastUsedFilter.getSeverity());
			filter.setAttribute (ATTR_KEYW, "" + lastUsedFilter.getKeywords());
			filter.setAttribute (ATTR_MUSTKEYW, "" + lastUsedFilter.getMustKeywords());
			filter.setAttribute (ATTR_THREAD, lastUsedFilter.getThread());
			filter.setAttribute (ATTR_CLASS, lastUsedFilter.getClassName());
			filter.setAttribute (ATTR_MSG, lastUsedFilter.getMsg());
			// Time bounds are sent as epoch milliseconds and are left out when null, which the
			// handler reads as no bound.
			if(lastUsedFilter.getTimeStart() != null)
				filter.setAttribute (ATTR_START, "" + lastUsedFilter.getTimeStart().getTime());
			if(lastUsedFilter.getTimeEnd() != null)
				filter.setAttribute (ATTR_END, "" + lastUsedFilter.getTimeEnd().getTime());
			filter.setAttribute (ATTR_ID, lastUsedFilter.getId());
			filter.setAttribute (ATTR_TAG, lastUsedFilter.getTag());
			filter.setAttribute (ATTR_MAXNB, "" + lastUsedFilter.getMaxNb());

			// LastTime goes in as a child element so that the nanoseconds of a Timestamp survive
			// the trip.
			if (lastUsedFilter.getLastShownTime() != null)
				filter.appendChild(genTimestampXML(LASTTIME,
						lastUsedFilter.getLastShownTime(), (DocumentImpl)produced));

			ArrayList tmpServers = lastUsedFilter.getServers();
			// Needs a non-null server list. When the list is empty, no Servers element is written
			// and the handler leaves its filter's servers unset.
			if (tmpServers.size() > 0)
			{
				Element serversEl = produced.createElement(SERVERS);
				filter.appendChild(serversEl);

				for (int i=0; i<tmpServers.size(); i++)
				{
					Server server = (Server)tmpServers.get(i);

					Element serverEl = produced.createElement(SERVER);
					serversEl.appendChild(serverEl);
					serverEl.setAttribute(ATTR_SERVERID, server.getServerId());
					serverEl.setAttribute(ATTR_CLUSTERID, server.getClusterId());
				}
			}

			return produced;
		}

		/**
		 * Replaces the whole cache and resets lastMerged. Both Log and Total are found at any
		 * depth below the root, so the name of the root element does not matter.
		 */
		private void logsFromXML(Document xml)
		{
			Element root = xml.getDocumentElement();

			NodeList l = root.getElementsByTagName (LOG);
			NodeList totalNodeList = root.getElementsByTagName(TOTAL);

			if (totalNodeList.getLength() > 0)
			{
				Element totalEl = (Element)totalNodeList.item(0);
				try
				{
					total = Integer.parseInt (XMLUtil.getElementText (totalEl));
				}
				catch (NumberFormatException exc)
				{
					throw new IllegalArgumentException(
						"Bad value in <Total> element of remote log response: "
						+ exc.toString()
					);
				}
			}
			else total = 0;

			int size = l.getLength();
			logs = new ArrayList ();
			lastMerged = -1;
			for (int i=0; i<size; i++)
			{
				Element el = (Element)l.item(i);
				LogEntry entry = logFromXML(el);
				logs.add(entry);
			}
		}

		/**
		 * Writes the attributes that logFromXML reads back. Note that the Class attribute carries
		 * the caller name.
		 */
		public static Element logToXML (LogEntry entry, DocumentImpl doc)
		{
			Element log = doc.createElement(LOG);
			log.setAttribute (ATTR_ID, "" + entry.getId());
			log.setAttribute (ATTR_THREAD, entry.getThread());
			log.setAttribute (ATTR_CLASS, entry.getCallerName());
			log.setAttribute (ATTR_CALLERINSTANCE, entry.getCallerInstance());
			log.setAttribute (ATTR_CALLERSTRING, entry.getCallerString());
			log.setAttribute (ATTR_MSG, entry.getMsg().toString());
			log.setAttribute (ATTR_SEV, "" + entry.getSeverity());
			log.setAttribute (ATTR_KEYW, "" + entry.getKeywords());
			log.setAttribute (ATTR_TAG, entry.getTag());
			log.setAttribute (ATTR_CLUSTERID, entry.getClusterId());
			log.setAttribute (ATTR_SERVERID, entry.getServerId());
			log.appendChild(genTimestampXML(TIME, entry.getTime(), doc));

			return log;
		}

		/**
		 * Id, Severity and Keywords must be integers, and a failure is reported as
		 * IllegalArgumentException. The time comes from the first Time element below the log
		 * element.
		 */
		public static LogEntry logFromXML (Element log)
		{
			try
			{
				int id = Integer.parseInt (log.getAttribute (ATTR_ID));
				String thread = log.getAttribute (ATTR_THREAD);
				String className = log.getAttribute (ATTR_CLASS);
				String callerInstance = log.getAttribute (ATTR_CALLERINSTANCE);
				String callerString = log.getAttribute (ATTR_CALLERSTRING);
				String msg = log.getAttribute (ATTR_MSG);
				int severity = Integer.parseInt (log.getAttribute (ATTR_SEV));
				int keywords = Integer.parseInt (log.getAttribute (ATTR_KEYW));
				String tag = log.getAttribute (ATTR_TAG);
				String clusterId = log.getAttribute (ATTR_CLUSTERID);
				String serverId = log.getAttribute (ATTR_SERVERID);

				// Get the time element.
				Element timeEl = (Element)(log.getElementsByTagName(TIME).item(0));
				Date time = timestampFromXML (timeEl);

				return new LogEntry (id, thread, className, callerInstance,
								callerString, msg,
								severity, keywords, time, tag,
								clusterId, serverId);
			}
			catch (NumberFormatException exc)
			{
				throw new IllegalArgumentException(
					"Bad attribute in <Log> element of remote log response: "
					+ exc.toString()
				);
			}
		}

		/**
		 * Millis is always written, but Nanos is written only for a Timestamp. timestampFromXML
		 * uses this to rebuild either a Timestamp or a plain Date.
		 */
		public static Element genTimestampXML (String elementName, Date time, DocumentImpl doc)
		{
			Element timeEl = doc.createElement (elementName);
			timeEl.setAttribute (ATTR_MILLIS, "" + time.getTime());
			if (time instanceof Timestamp)
			{
				Timestamp timestamp = (Timestamp)time;
				timeEl.setAttribute (ATTR_NANOS, "" + timestamp.getNanos());
			}
			return timeEl;
		}

		public static Date timestampFromXML (Element timeEl)
		{
			Date timestamp = null;
			String millis = timeEl.getAttribute (ATTR_MILLIS);
			String nanos = timeEl.getAttribute (ATTR_NANOS);

			// DOM getAttribute returns "" for a missing attribute, so a missing Nanos produces a
			// plain Date.
			if (nanos == null || nanos.equals(""))
				timestamp = new Date (Long.parseLong(millis));
			else
			{
				// setNanos replaces the fraction of a second set from the millis, which restores
				// full nanosecond precision.
				timestamp = new Timestamp (Long.parseLong(millis));
				((Timestamp)timestamp).setNanos (Integer.parseInt(nanos));
			}

			return timestamp;
		}

		/**
		 * Compares to the nanosecond only when both values are Timestamps; otherwise the Date
		 * methods compare milliseconds.
		 */
		public static int compareDates(Date d1, Date d2)
		{
			if (d1 instanceof Timestamp && d2 instanceof Timestamp)
			{
				if (((Timestamp)d1).before ((Timestamp)d2)) return -1;
				else if (((Timestamp)d1).after ((Timestamp)d2)) return 1;
				else return 0;
			}
			if (d1.before(d2)) return -1; 
			else if (d1.after(d2)) return 1;
			else return 0;
		}

		/**
		 * Returns null if no remote request has failed yet.
		 */
		public HashMap getErrors()
		{
			return errors;
		}

		public int getTotal ()
		{
			return total;
		}
}
