package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.syralia.appproto.RemoteMessage;
import net.syralia.util.db.IdbObj;
import net.syralia.util.log.Log;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.StatMessageSQLObj;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds one page of StatMessages from the local database or a remote server, plus a bookmark
 * (lastMerged) into that page, so a caller can interleave it with other sources one record at a
 * time.
 */
public class SmSource {
	public static final String SMS = "Sms";
	public static final String STATM = "StatMessage",
							SQLOBJ = "SQLObj",
							SERVERS = "Servers",
							SERVER = "Server",
							ATTR_CLUSTER = "ClusterId",
							ATTR_SERVER = "ServerId",
							ATTR_LASTID = "LastId",
							ATTR_ORDER = "Order",
							ATTR_DEVID = "DevId",
							ATTR_EVENTID = "EventId",
							ATTR_ID = "Id",
							ATTR_MAX = "Max",
							ATTR_TYPE = "Type",
							ATTR_SUBTYPE = "SubType",
							ATTR_VALUESTR = "ValueS",
							ATTR_VALUESTR2 = "ValueS2",
							ATTR_VALUESTR3 = "ValueS3",
							ATTR_VALUESTR4 = "ValueS4",
							ATTR_VALUESTR5 = "ValueS5",
							ATTR_VALUESTR6 = "ValueS6",
							ATTR_VALUESTR7 = "ValueS7",
							ATTR_VALUESTR8 = "ValueS8",
							ATTR_VALUESTR9 = "ValueS9",
							ATTR_VALUEINT = "ValueI",
							ATTR_VALUEINT2 = "ValueI2",
							ATTR_VALUEINT3 = "ValueI3",
							ATTR_VALUEINT4 = "ValueI4",
							ATTR_VALUEINT5 = "ValueI5",
							ATTR_VALUEINT6 = "ValueI6",
							ATTR_VALUEINT7 = "ValueI7",
							ATTR_VALUEINT8 = "ValueI8",
							ATTR_VALUEINT9 = "ValueI9",
							ATTR_VALUEFLOAT = "ValueF",
							ATTR_VALUEDATE = "ValueD",
							ATTR_VALUELONG = "ValueL",
							ATTR_CLASSF = "ClassFactory",
							ATTR_TIME = "Time";

	/** Possible StatMessages to process. */
	public ArrayList sms = null;
	/** The index of the last merged (correctly ordered) StatMessage. */
	public int lastMerged = -1;
	/** The Server to retrieve records from on a remote server. */
	public Server target = null;
	/** The collection of Server's to retrieve records from. */
	public ArrayList servers = null;
	/**
	 * First record of the page to ask for next; it is swapped into the query object only while a
	 * page is being fetched.
	 */
	private StatMessage lastUsedLocal = null;
	/**
	 * Sort direction of the records currently held in sms; when a request arrives in the other
	 * direction the held list is dropped.
	 */
	public boolean order = true;
	private HashMap errors = null;
  
  
	/**
	* Creates a source without a target server.
	* @param servers The list of servers to retrieve records for.
	*/
	public SmSource(ArrayList servers) {
		this(null, servers);
	}

	/**
	* Creates a source that retrieves records from the target server.
	* @param target The server to retrieve records from.
	* @param servers The list of servers to retrieve records for.
	*/
	public SmSource(Server target, ArrayList servers) {
		this.target = target;
		this.servers = servers;
		//set up an empty local list
		sms = new ArrayList();
	}
  
  
	/**
	* Puts StatMessages from the configuration database or the target server
	* into this SmSource.
	* @param oLobj The query object (last item, order, etc.)
	* @param max The maximum number of records to retrieve.
	* @param plis The collection of records last retrieved (by
	* 		getSms()).  Use this when retrieving multiple pages of records
	* 		for reordering.
	* @param useLocal When true use local records instead of calling the remote server.
	*/
	public void getSms(StatMessageSQLObj oLobj, int max, ArrayList plis, boolean useLocal) {
		/*
		* Records will be retrieved and merged, then the caller should
		* retrieve sms one at a time.
		*/
		
		//check no servers criteria
		if (servers.size() == 0) return;
		
		//set the servers list
		oLobj.setServers(servers);
		
		StatMessage last = (StatMessage)oLobj.getLastItem();
		boolean order0 = oLobj.isAscending();
		
		//don't reset merged list if asking for records in same order
		if (order == order0) {
			// The caller passes in the page it read last, so the bookmark can move to the record
			// just after the one it last used.
			setLastMerged(last, plis);
			if (lastMerged >= 0) lastUsedLocal = (StatMessage)sms.get(lastMerged);
		}
		else {
			// Only two directions exist, so flipping matches order0 without reading it again.
			order = !order;
			//start at the "first" local log message
			if (sms.size() > 0) lastUsedLocal = (StatMessage)sms.get(0);
			else lastUsedLocal = null;
			//set up an empty local list
			sms = new ArrayList();
			lastMerged = -1;
		}
	
		//enough unmerged records left, no need to reread
		if (((sms.size() - lastMerged -1) > max)) {
			return;
		}
    
		//set which page we want
		IdbObj last0 = oLobj.getLastItem();
		// The query pages from lastUsedLocal, not from the caller's last item; the caller's item
		// is put back after the fetch.
		oLobj.setLastItem(lastUsedLocal);

		//local application
		if (useLocal) {
			StatMessageSQLObj lOL = oLobj;
			// A local read replaces the whole list, so the bookmark has to start again before the
			// first record.
			sms = new ConfigDB().statMessage.getList(lOL, max);
			lastMerged = -1;
		}
		else {
			//cluster member application
			Document request = getXMLRequest(oLobj, max);
			// The remote path resets sms and lastMerged only when a response is parsed; on failure
			// the old list and bookmark are kept.
			remoteRequest(target, request);
		}
		
		//restore the original last item
		oLobj.setLastItem(last0);
	}


	/**
	* Creates and submits a remote call to a target server asking for the
	* specified records.
	* @param target The server to ask.
	* @param request The information the target server will use to retrieve
	* 		and order records.
	*/
	private void remoteRequest(Server target, Document request) {
		//handle request via remote server
		RemoteMessage rm = new RemoteMessage(target.getURL());
		//submit server's application requests to target
		rm.putOutXML(request);
		
		//are we having problems with this server?
		boolean causeErrorMsg = !(new ServersListManager()).isActive(target);
		// Any failure (inactive server, failed send or a bad response) ends with the server
		// recorded in errors instead of an exception reaching the caller.
		try {
			//get the statistics from the server
			if (!causeErrorMsg && rm.sendRequest())  {
				//get the response from the server
				Document response = rm.getInXML();
				//add records from XML response to this source
				smsFromXML(response);
			}
			else {
				causeErrorMsg = true;
			}
		}
		//log any error
		catch (Exception e) {
			Log.log(this, "SmSource.remoteRequest(): "+e.toString(), 4, 18);
			causeErrorMsg = true;
		}
		
		//did an error occur getting the remote records, if so mark the error
		if (causeErrorMsg) {
			if (errors == null) {
				errors = new HashMap();
			}
			
			// The errors map is created on first failure only, so getErrors() returns null when
			// every request has succeeded.
			GenServerStats.processRemoteError(target, errors, false);
		}
	}
  
  
	/**
	* Creates XML version of the StatMessages in the specified list.
	* @param list The StatMessages to convert to XML.
	* @param doc The document that owns the XML information.
	* @return A conversion of the specified StatMessages as XML.
	*/
	public static Element smsToXML(ArrayList list, DocumentImpl doc) {
		Element xmlPlis = doc.createElement(SMS);
		for (int i=0; i< list.size(); i++) {
			xmlPlis.appendChild(smToXML((StatMessage)list.get(i), doc));
		}
		return xmlPlis;
	}
  

	/**
	* Gets the next record to return to the caller.
	* @return The next StatMessage, or null if none remaining.
	*/
	public StatMessage getNext() {
		StatMessage ret = null;
    
		// Records up to and including lastMerged have been handed out already; the next one sits
		// at lastMerged+1.
		if (sms.size() > lastMerged+1) {
			ret = (StatMessage)sms.get(lastMerged+1);
		}
		return ret;
	}

	/**
	* Gets the next record to return to the caller or null
	* based on the time and whether newest or oldest records are desired.
	* @param older If true get the oldest eligible record's log message.
	* 		Otherwise get the newest.
	* @param oldest The log message to compare against.
	* @return The next log message or null.
	*/
	public StatMessage getNext(boolean older, StatMessage oldest) {
		StatMessage ret = null;
		StatMessage next = getNext();
	
		//if we've got another in the list
		if (next != null) {
			//next is older or newer?
			int comp = LogSource.compareDates(next.getValueDate(), oldest.getValueDate());
			// comp is compared to exactly -1 and 1, so this relies on LogSource.compareDates
			// returning only -1, 0 or 1.
			if (older) {
				//is next older? ties broken by cluster, then server
				if (comp == -1
					|| (comp == 0
					&& (next.getClusterId().compareTo(oldest.getClusterId()) < 0 
					|| (next.getClusterId().compareTo(oldest.getClusterId()) == 0
					&& next.getServerId().compareTo(oldest.getServerId()) < 0))
					)
				) {						
					// Returned only when it sorts before the comparison record, using value date,
					// then cluster id, then server id; otherwise null, and the caller takes the
					// other record.
					ret = next;
				}
			}
			else {
				//is next newer? ties broken by cluster, then server
				if (comp == 1
					|| (comp == 0
					&& (next.getClusterId().compareTo(oldest.getClusterId()) > 0
					|| (next.getClusterId().compareTo(oldest.getClusterId()) == 0
					&& next.getServerId().compareTo(oldest.getServerId()) > 0))
					)
				) {
					ret = next;
				}
			}
		}
		return ret;
	}

  
	/**
	 * Moves lastMerged to the record just before the first record of sms that follows nolastUsed
	 * in newRecords. A record matches only when id, cluster id and server id are all equal.
	 */
	private void setLastMerged(StatMessage nolastUsed, ArrayList newRecords) {
		//if there's no last record we don't need to "reset" the bookmark
		if (nolastUsed == null || newRecords.size() <= 0) return;
  
		//have we gotten a record from this collection before?
		if (lastMerged >= 0) {
  
			//find the last used record in the previous set of records
			int x;
			for (x=0; x<newRecords.size(); x++) {
				StatMessage p = (StatMessage)newRecords.get(x);
				if (p.getId() == nolastUsed.getId() 
					&& nolastUsed.getClusterId().equals(p.getClusterId())
					&& nolastUsed.getServerId().equals(p.getServerId())
				) break;
			}
      
			// nolastUsed must be in newRecords once a record has been merged; its absence is
			// treated as a broken caller contract.
			if (x == newRecords.size()) {
				throw new RuntimeException("SmSource.setLastMerged() unable to find lastUsed StatMessage.");
			}
			else {
				//find the first record following this one that is in sms
				int y = x+1;
				for (; y<newRecords.size(); y++) {
					StatMessage p = (StatMessage)newRecords.get(y);
					int z = 0;
					for (z=0; z<sms.size(); z++) {
						StatMessage pli = (StatMessage)sms.get(z);
						if (pli.getId() == p.getId() 
							&& pli.getClusterId().equals(p.getClusterId())
							&& pli.getServerId().equals(p.getServerId())
							) {
							//the record before it is the last merged one
							lastMerged = z-1;
							break;
						}
					}
          
					if (z < sms.size()) {
						break;
					}
				}
			}
		}
	}
  
	/**
	 * Builds the request for the remote "_stats" application: the query filters as SQLObj
	 * attributes and the servers to report on as Server elements.
	 */
	private Document getXMLRequest(StatMessageSQLObj oLobj, int max) {
		Document application = new DocumentImpl();
		Element root = application.createElement("stats");
		root.setAttribute("app", "_stats");
		application.appendChild(root);
    
		//let the remote application know what we want from this application/handler
		Element family = application.createElement("StatsFamily");
		root.appendChild(family);
		family.setAttribute("Family", "Records");
    
		Element sqlObj = application.createElement(SQLOBJ);
		root.appendChild(sqlObj);
    
		StatMessage last = (StatMessage)oLobj.getLastItem();
    
		if (last != null) {
			// A missing LastId asks for the first page in the requested order.
			sqlObj.setAttribute(ATTR_LASTID, ""+last.getId());
		}
    
		if (oLobj.isAscending()) {
			sqlObj.setAttribute(ATTR_ORDER, "true");
		}
		else {
			sqlObj.setAttribute(ATTR_ORDER, "false");
		}
    
		if (oLobj.getDevId() != null) {
			sqlObj.setAttribute(ATTR_DEVID, oLobj.getDevId());
		}
		// -1 means no type filter, so the attribute is left out.
		if (oLobj.getType() != -1) {
			sqlObj.setAttribute(ATTR_TYPE, ""+oLobj.getType());
		}
		if (oLobj.getEventId() != null) {
			sqlObj.setAttribute(ATTR_EVENTID, oLobj.getEventId());
		}
    
		sqlObj.setAttribute(ATTR_MAX,""+max);
		
		//set the target server(s) to retrieve information about
		Element xmlServers = application.createElement(SERVERS);
		root.appendChild(xmlServers);
		ArrayList cServers = oLobj.getServers();
		for (int x=0; x<cServers.size(); x++) {
			Server s2 = (Server)cServers.get(x);
			Element xmlServer = application.createElement(SERVER);
			xmlServers.appendChild(xmlServer);
			xmlServer.setAttribute(ATTR_CLUSTER, s2.getClusterId());
			xmlServer.setAttribute(ATTR_SERVER, s2.getServerId());
		}
    
		return application;
	}
	
  
	//--------------------------------------------------------------
	//the following methods are coded for StatMessage objects
	//passed between remote servers and this server.
	//--------------------------------------------------------------
  
	/**
	* Replaces the list of records with the StatMessage objects in the
	* specified Document.
	* @param info The XML version of the records to convert to
	* 		StatMessage objects.
	*/
	private void smsFromXML(Document info) {
    
		Element root = info.getDocumentElement();
		NodeList statM = root.getElementsByTagName(STATM);
		int count = statM.getLength();

		//make a new list of possible records to return
		sms = new ArrayList();
		//no records used yet
		lastMerged = -1;
		
		//create a list of records to return
		for (int x=0; x<count; x++) {
			// getElementsByTagName looks at every descendant, so StatMessage elements at any depth
			// under the root are read, in document order.
			Element smNode = (Element)statM.item(x);
			StatMessage nextSM = smFromXML(smNode);
			sms.add(nextSM);
		}
	}
  
  
	/**
	* Creates XML version of the specified <code>StatMessage</code>.
	* @param sm The StatMessage to convert to XML.
	* @param doc The document that owns the XML information.
	* @return A conversion of the specified StatMessage as XML.
	*/
	public static Element smToXML(StatMessage sm, DocumentImpl doc) {
		Element statEl = doc.createElement(STATM);
		statEl.setAttribute(ATTR_ID, ""+sm.getId());
		// Attribute values are written as they are; the DOM escapes them.
		statEl.setAttribute(ATTR_EVENTID, sm.getEvtId());
		statEl.setAttribute(ATTR_TYPE, ""+sm.getType());
		statEl.setAttribute(ATTR_SUBTYPE, ""+sm.getSubType());
		statEl.setAttribute(ATTR_VALUESTR, sm.getValueStr());
		statEl.setAttribute(ATTR_VALUESTR2, sm.getValueStr2());
		statEl.setAttribute(ATTR_VALUESTR3, sm.getValueStr3());
		statEl.setAttribute(ATTR_VALUESTR4, sm.getValueStr4());
		statEl.setAttribute(ATTR_VALUESTR5, sm.getValueStr5());
		statEl.setAttribute(ATTR_VALUESTR6, sm.getValueStr6());
		statEl.setAttribute(ATTR_VALUESTR7, sm.getValueStr7());
		statEl.setAttribute(ATTR_VALUESTR8, sm.getValueStr8());
		statEl.setAttribute(ATTR_VALUESTR9, sm.getValueStr9());
		statEl.setAttribute(ATTR_VALUEINT, ""+sm.getValueInt());
		statEl.setAttribute(ATTR_VALUEINT2, ""+sm.getValueInt2());
		statEl.setAttribute(ATTR_VALUEINT3, ""+sm.getValueInt3());
		statEl.setAttribute(ATTR_VALUEINT4, ""+sm.getValueInt4());
		statEl.setAttribute(ATTR_VALUEINT5, ""+sm.getValueInt5());
		statEl.setAttribute(ATTR_VALUEINT6, ""+sm.getValueInt6());
		statEl.setAttribute(ATTR_VALUEINT7, ""+sm.getValueInt7());
		statEl.setAttribute(ATTR_VALUEINT8, ""+sm.getValueInt8());
		statEl.setAttribute(ATTR_VALUEINT9, ""+sm.getValueInt9());
		statEl.setAttribute(ATTR_VALUEFLOAT, ""+sm.getValueFloat());
		statEl.setAttribute(ATTR_VALUELONG, ""+sm.getValueLong());
		// ValueD is written only when present; smFromXML reads a missing ValueD as a null date.
		if (sm.getValueDate() != null) {
			statEl.appendChild(LogSource.genTimestampXML(ATTR_VALUEDATE, sm.getValueDate(), doc));
		}
		// When ClassFactory is missing, getAttribute gives an empty string on reading, so a null
		// class factory comes back as "".
		if (sm.getClassFactory() != null) {
			statEl.setAttribute(ATTR_CLASSF, sm.getClassFactory());
		}
		statEl.setAttribute(ATTR_CLUSTER, sm.getClusterId());
		statEl.setAttribute(ATTR_SERVER, sm.getServerId());
		statEl.appendChild(LogSource.genTimestampXML(ATTR_TIME, sm.getTime(), doc));
		return statEl;
	}
	
	/**
	* Creates a StatMessage object from the XML contained in the specified
	* Element.
	* @param statEl The Element to obtain StatMessage information from.
	* @return StatMessage created from XML in the specified Element.
	*/
	public static StatMessage smFromXML(Element statEl) {
		StatMessage ret = null;
    
		//read the attributes of the statMessageElement
		try {
			int id = Integer.parseInt(statEl.getAttribute(ATTR_ID));
			// Time is a child element rather than an attribute, and the first matching element is
			// used.
			Date time = LogSource.timestampFromXML((Element)statEl.getElementsByTagName(ATTR_TIME).item(0));
			String evtId = statEl.getAttribute(ATTR_EVENTID);
			int type = Integer.parseInt(statEl.getAttribute(ATTR_TYPE));
			int subT = Integer.parseInt(statEl.getAttribute(ATTR_SUBTYPE));
			String vs = statEl.getAttribute(ATTR_VALUESTR);
			String vs2 = statEl.getAttribute(ATTR_VALUESTR2);
			String vs3 = statEl.getAttribute(ATTR_VALUESTR3);
			String vs4 = statEl.getAttribute(ATTR_VALUESTR4);
			String vs5 = statEl.getAttribute(ATTR_VALUESTR5);
			String vs6 = statEl.getAttribute(ATTR_VALUESTR6);
			String vs7 = statEl.getAttribute(ATTR_VALUESTR7);
			String vs8 = statEl.getAttribute(ATTR_VALUESTR8);
			String vs9 = statEl.getAttribute(ATTR_VALUESTR9);
			int vi = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT));
			int vi2 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT2));
			int vi3 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT3));
			int vi4 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT4));
			int vi5 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT5));
			int vi6 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT6));
			int vi7 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT7));
			int vi8 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT8));
			int vi9 = Integer.parseInt(statEl.getAttribute(ATTR_VALUEINT9));
			float vf = Float.parseFloat(statEl.getAttribute(ATTR_VALUEFLOAT));
			Date valueDate = null;
			NodeList timests = statEl.getElementsByTagName(ATTR_VALUEDATE);
			if (timests.getLength() > 0)
				valueDate = LogSource.timestampFromXML((Element)timests.item(0));
			// Missing numeric attributes read as empty strings and fail to parse; that failure
			// becomes IllegalArgumentException.
			long vl = Long.parseLong(statEl.getAttribute(ATTR_VALUELONG));
			String classFactory = statEl.getAttribute(ATTR_CLASSF);
			String clusterId = statEl.getAttribute(ATTR_CLUSTER);
			String serverId = statEl.getAttribute(ATTR_SERVER);
			ret = new StatMessage(id, time, evtId, type, subT, 
				vs, vs2, vs3, vs4, vs5, vs6, vs7,vs8, vs9, 
				vi, vi2, vi3, vi4, vi5, vi6, vi7, vi8, vi9, 
				vf, valueDate, vl, classFactory, clusterId, serverId);
		}	
		catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Bad attribute in <StatMessage> element of remote log response: "+nfe.toString());
		}
    
		return ret;
	}

  
	/**
	 * @return Returns the errors.
	 */
	public HashMap getErrors() {
		return errors;
	}
}
