/*
 * Pages through stored stat messages and turns each one into a display row holding a formatted
 * time and readable text. A caller sets the request string, the session id and optionally the
 * server ids, then calls process and reads the results through the getters. A "session_report"
 * request builds a new list manager filtered by the session id. "Get Latest", "Next" and "Prev"
 * move the existing manager, so they need an earlier session_report call on the same instance.
 * Rows carry alternating odd flags for display.
 */
package net.syralia.dp.webadmin;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.apiint.LoggableMessageFactory;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.ServersListManager;
import net.syralia.dp.db.StatMessageMerger;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.StatMessageSQLObj;

public class EventsReport {
    /**
     * hh is the 12-hour clock, and the trailing "a" adds the AM/PM marker.
     */
    private static final String DATE_FORMAT = "MM/dd/yy hh:mm:ss a";
    /**
     * Kept between process calls so that paging requests continue from where the last page left
     * off.
     */
    protected DisplayListManager dlm = null;
    protected StatMessageSQLObj sqlObj = null;
    protected String req = null;
    protected String sessId = null;
    protected boolean prevLink = false;
    protected boolean nextLink = false;
    protected ArrayList eventsList = null;
    protected ServersListManager slm = null;

    public EventsReport() {
    }

    /**
     * req must be set first, because a null value makes the first comparison throw
     * NullPointerException.
     */
    public void process() {
        if (req.equalsIgnoreCase("session_report")) {
            ConfigDB db = new ConfigDB();
            sqlObj = new StatMessageSQLObj();
            sqlObj.setEventId(sessId);
            // With servers set, messages from those servers are merged through StatMessageMerger.
            // Without servers, they are read from the ConfigDB stat message table.
            if (slm != null) {
                ArrayList servers = slm.getServers();
                
                sqlObj.setServers(servers);
                
                StatMessageMerger sm = new StatMessageMerger(slm);
                dlm = new DisplayListManager(sm, sqlObj);

            } else {
               
                dlm = new DisplayListManager(db.statMessage, sqlObj);
            }
            dlm.setPageSize(PropertiesManager.getInstance().getNumericProperty("webadmin.all.list.pagesize"));
            // Lists newest first and skips counting the total number of matching rows.
            dlm.showReversed(true);
            dlm.calcTotal(false);

        }
        // These navigation names are matched case-sensitively, unlike session_report.
        if (req.equals("Get Latest"))
        {
            dlm.reset();
        }
        if (req.equals("Next"))
        {
            dlm.setForward(true);
        }
        if (req.equals("Prev"))

        {
            dlm.setForward(false);
        }
        // Loads the current page, and the loop below then drains it.
        dlm.getItems();
        eventsList = new ArrayList();  //---- create new array list for JSP to access
        StatMessage msg = null;
        // The first row is flagged "y" and the rows then alternate, giving y, n, y and so on.
        boolean odd = true;
        while (dlm.hasNext()) {
            msg = (StatMessage) dlm.next();
            EventBean evt = new EventBean(msg, odd);
            odd = !odd;
            eventsList.add(evt);
        }
        // Captured after the page loads, so the link flags describe the page just built.
        prevLink = dlm.prevLink();
        nextLink = dlm.nextLink();

    }

    public void setServers(int[] servers) {
        slm = new ServersListManager(servers);
    }

    public void setRequest(String req) {
        this.req = req;
    }

    public void setSessId(String s) {
        sessId = s;
    }

    /**
     * Returns the first 35 characters of the session id, and a shorter id throws
     * StringIndexOutOfBoundsException.
     */
    public String getDeviceId() {
        return sessId.substring(0, 35);
    }

    public Collection getEventsList() {
        return eventsList;
    }

    public String getNextLink() {
        return nextLink ? "y" : "n";
    }

    public String getPrevLink() {
        return prevLink ? "y" : "n";
    }

    /**
     * Returns "y" only when neither a previous nor a next link exists.
     */
    public String getSinglePage() {
        return prevLink || nextLink ? "n" : "y";
    }




    public class EventBean {

        protected String dateS = null;
        protected String evtText = "";
        protected boolean odd;

        /**
         * A null factory name jumps straight to the fallback text. An empty name uses
         * LoggableMessageFactory. Any other name is loaded by reflection, instantiated, and its
         * create(StatMessage) method is invoked.
         */
        public EventBean(StatMessage msg, boolean o) {
            SimpleDateFormat dFormat = new SimpleDateFormat(EventsReport.DATE_FORMAT);
            dateS = dFormat.format(msg.getTime());
            odd = o;
            String factoryClassName = msg.getClassFactory();
            try {
                Loggable event = null;
                if (factoryClassName == null)
                    throw new IllegalArgumentException();
                if (!factoryClassName.equals("")) {
                    Class cFactory = Class.forName(factoryClassName);
                    Object factory = cFactory.newInstance();
                    Method m = cFactory.getMethod("create", new Class[]{StatMessage.class});
                    event = (Loggable) m.invoke(factory, new Object[]{msg});
                } else {
                    LoggableMessageFactory factory = new LoggableMessageFactory();
                    event = factory.create(msg);
                }
                evtText = event.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while building the event falls back to the raw type, subtype, three
                // int values and three string values of the message, joined with ", ".
                evtText = "" + msg.getType() + ", " +
                          msg.getSubType() + ", " +
                          msg.getValueInt() + ", " +
                          msg.getValueInt2() + ", " +
                          msg.getValueInt3() + ", " +
                          msg.getValueStr() + ", " +
                          msg.getValueStr2() + ", " +
                          msg.getValueStr3();
            }
        }

        public String getDate() {
            return dateS;
        }

        public String getText() {
            return evtText;
        }

        public String getOdd() {
            return odd ? "y" : "n";
        }
    }
    
    /**
     * Wraps Class.forName and turns ClassNotFoundException into NoClassDefFoundError, so callers
     * need no checked exception handling.
     */
    static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
