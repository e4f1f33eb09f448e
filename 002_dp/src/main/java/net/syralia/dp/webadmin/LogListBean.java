/*
 * Builds what a log-listing page shows. The constructor wraps a LogArchive in a LogArchiveMerger
 * and gives it, with the filter from a LogFilterBean, to a LogListManager that always sorts newest
 * first. preparePage must run before the page getters: it loads one page, turns each LogEntry into
 * a LogEntryBean row with alternating colour, and records the total, the errors and the paging
 * flags. setForward, setBackwards and reset steer the manager's paging between preparePage calls,
 * and getFilterSet turns the active filter into label and value pairs.
 */
package net.syralia.dp.webadmin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.db.LogArchiveMerger;
import net.syralia.dp.db.LogFilterDB;
import net.syralia.dp.db.LogListManager;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogEntry;

import org.apache.struts.action.ActionError;

public class LogListBean {
    /**
     * Always the filter of lfb; the constructor and setFilter update both fields together.
     */
    protected LogFilterDB laf = null;
    protected LogFilterBean lfb = null;
    protected LogListManager llm = null;

    protected boolean prevLink = false;
    protected boolean nextLink = false;

    /**
     * Stays null until preparePage runs, and is rebuilt on every call.
     */
    protected ArrayList lel = null; // List of LogEntryBean Objects

    /**
     * Starts as "n" and is only stored and returned.
     */
    protected String popupMode= "n";
    protected LogArchiveMerger lam = null;

    // Error reporting
    protected HashMap errors= null;

    /**
     * The count the manager reports after its last getItems, not the number of rows on the page.
     */
    protected int total = 0;

    public LogListBean(LogArchive who, LogFilterBean lfb)
    {
        this.lfb = lfb;
        this.laf = lfb.getLogArchiveFilter();

        lam = new LogArchiveMerger(who);
        llm = new LogListManager(lam, laf);

        // We always want the most recent items
        // even if the user has structured their query
        // to sort the others in the page
        llm.setSortAscending(false);
    }

    /**
     * The filter is also passed to the manager, so the next preparePage uses it; the merger and
     * the paging settings are kept.
     */
    public void setFilter(LogFilterBean lfb)
    {
        this.lfb = lfb;
        this.laf = lfb.getLogArchiveFilter();
        llm.setFilter(this.laf);
    }

    public void preparePage()
    {
        // Tell the log list manager the page size
	llm.setPageSize(laf.getMaxNb());

	// The page size set just above, from the filter's maxNb, has to be in place before the manager
	// loads the items.
	llm.getItems();

        total = llm.getTotal();

	errors= llm.getErrors();
        // processErrors changes the map in place, so getErrors later returns the same map with
        // ActionError values.
        processErrors(errors);

        // Empty list
        lel = new ArrayList();

        // The start colour makes the first row shown always get true; with 5 items reversed it
        // starts true and the rows read t,f,t,f,t come out 5(t),4(f),3(t),2(f),1(t), and with 4
        // items it starts false and they come out 4(t),3(f),2(t),1(f).
        boolean bAlternateColor= true;
        if(lfb.getShowReversed())
            bAlternateColor= llm.itemsInPage() % 2 == 1;

        while(llm.hasNext())
        {
            LogEntry le = (LogEntry) llm.next();

            LogEntryBean leb = new LogEntryBean(le, bAlternateColor);
            bAlternateColor= ! bAlternateColor;

            // In reversed mode each entry is put in front, so the page lists the manager's order
            // backwards.
            if(!lfb.getShowReversed())
                lel.add(leb);
            else
                lel.add(0, leb);
        }

        // Read only after the page has been consumed, so they describe the page just built.
        prevLink = llm.prevLink();
        nextLink = llm.nextLink();
    }

    // Turn a set of errors from LogListManager
    // with the messages directly in
    // into resource keys
    // in order to pass them to struts
    // that will dig them in the resource
    // bundle
    public static void processErrors(java.util.HashMap hm)
    {
        // A null map leaves nothing to convert.
        if(hm == null)
            return;

        java.util.Iterator hmit= hm.entrySet().iterator();

        while(hmit.hasNext())
        {
            java.util.Map.Entry me= (java.util.Map.Entry) hmit.next();

            // Only String values are wrapped, so a second call leaves the ActionError values
            // alone; setValue changes no keys, so the iteration can go on.
            if(me.getValue() instanceof String)
                me.setValue(new ActionError("error.report.db",
					    (String) me.getValue()));
        }
    }

    public void setForward()
    {
        this.llm.setForward(true);
    }

    public void setBackwards()
    {
        this.llm.setForward(false);
    }

    public void setPopupMode(String newPopupMode)
    {
        this.popupMode= newPopupMode;
    }

    public void reset()
    {
        llm.reset();
    }

    public String getPrevLink()
    {
        // The page gets "y" or "n" rather than a boolean.
        return prevLink ? "y" : "n";
    }

    public String getNextLink()
    {
        return nextLink ? "y" : "n";
    }

    public String getCurrentTime()
    {
        Date d= new Date();

        // A new formatter on each call, so it uses the JVM's default locale and time zone.
        java.text.SimpleDateFormat sdf=
            new java.text.SimpleDateFormat("EEEE, MMMM dd, yyyy, zzz - h:mm a");

        return sdf.format(d);
    }

    public String getOrder()
    {
        // showReversed true gives the "Ascending" text, false gives "Descending".
        return (lfb.getShowReversed() ? "Sort Page by Ascending Date" : "Sort Page by Descending Date");
    }

    //
    // Return a collection of FilterItem's for the filter
    //
    public Collection getFilterSet()
    {
        // An item is added only for each criterion that is set, always in the order below; an
        // empty filter gives an empty list.
        ArrayList alFilters = new ArrayList();

        String sValue;
        FilterItem fi= null;

	int seve= this.laf.getSeverity();
	// 0 and all four severity bits both mean no severity filtering
	if(seve != 0 &&
	   seve != 15)
	{
	    // Severity bits map as 1 Debug, 2 Info, 4 Minor, 8 Major; for example 5 gives "Debug,
	    // Minor".
	    sValue= "";

	    if((seve & 1)
	       == 1)
            {
                // A separator goes in only once a name is already there, so no value starts with a
                // comma.
                if(!sValue.equals(""))
                    sValue = sValue + ", ";

                sValue = sValue + "Debug";
	    }

	    if((seve & 2)
	       == 2)
            {
                if(!sValue.equals(""))
                    sValue = sValue + ", ";

                sValue = sValue + "Info";
	    }

	    if((seve & 4)
	       == 4)
            {
                if(!sValue.equals(""))
                    sValue = sValue + ", ";

                sValue = sValue + "Minor";
	    }

	    if((seve & 8)
	       == 8)
            {
                if(!sValue.equals(""))
                    sValue = sValue + ", ";

                sValue = sValue + "Major";
	    }

            fi= new FilterItem("Severity", sValue);
            alFilters.add(fi);
        }

        // Filter on keywords if given
        int keywords= laf.getKeywords();

        if(keywords != 0)
        {
            sValue= "";
            // Bit i selects Log.KEYWORDS[i], and bits at or above the array length are ignored;
            // for example 6 lists entries 1 and 2.
            for(int i= 0; i < Log.KEYWORDS.length; i++)
                if((keywords & (1 << i)) != 0)
                {
                    if(! sValue.equals(""))
                        sValue += ", ";
                    sValue += Log.KEYWORDS[i];
                }

            fi = new FilterItem("Any of Keywords", sValue);
            alFilters.add(fi);
        }

        // Filter on must keywords if given
        keywords = laf.getMustKeywords();

        // Same decoding as above, but for the keywords that must all match.
        if(keywords != 0)
        {
            sValue= "";
            for(int i= 0; i < Log.KEYWORDS.length; i++)
                if((keywords & (1 << i)) != 0)
                {
                    if(! sValue.equals(""))
                        sValue += ", ";
                    sValue += Log.KEYWORDS[i];
                }

            fi = new FilterItem("All Keywords", sValue);
            alFilters.add(fi);
        }

        // Thread, if given
        if( ! laf.getThread().equals(""))
        {
            // An empty string means the criterion is not set; getThread, getClassName, getMsg and
            // getTag must not return null, since equals is called on them.
            fi = new FilterItem("Thread",laf.getThread());
            alFilters.add(fi);
        }

        // Class name, if given
        if( ! laf.getClassName().equals(""))
        {
            fi = new FilterItem("Class Name",laf.getClassName());
            alFilters.add(fi);
        }

        // Message, if given
        if( ! laf.getMsg().equals(""))
        {
            fi = new FilterItem("Message Includes",laf.getMsg());
            alFilters.add(fi);
        }

        // Datetime, if given
        java.util.Date d;
        java.text.SimpleDateFormat sdf;

        if(laf.getTimeStart() != null)
        {
            // A 12-hour clock with AM or PM; for example 1/5/2000 03:07:09 PM.
            sdf =	new java.text.SimpleDateFormat("M/d/yyyy hh:mm:ss a");

            d = laf.getTimeStart();
            fi = new FilterItem("Start Time", sdf.format(d));
            alFilters.add(fi);
        }
        if(laf.getTimeEnd() != null)
        {
            sdf =	new java.text.SimpleDateFormat("M/d/yyyy hh:mm:ss a");

            d = laf.getTimeEnd();
            fi = new FilterItem("End Time", sdf.format(d));
            alFilters.add(fi);
        }

        // Tag, if given
        if( ! laf.getTag().equals(""))
        {
            fi = new FilterItem("Tag", laf.getTag());
            alFilters.add(fi);
        }

        return alFilters;
    }

    public Map getServerList()
    {
        // ActivityReport builds the map from the filter bean's server list.
        return ActivityReport.genServersList(lfb.getServerList());
    }

    public Collection getLogItems()
    {
        return lel;
    }

    /**
     * The row count of the current page as text; lel is null until preparePage has run.
     */
    public String getNbItems()
    {
        return ""+lel.size();
    }

    public String getTotal()
    {
        return ""+total;
    }

    public String getPopupMode()
    {
        return popupMode;
    }

    public HashMap getErrors()
    {
        return errors;
    }

    /**
     * An inner class, so each item belongs to a LogListBean; the label and value are set once and
     * never change.
     */
    public class FilterItem
    {
        private String label;
        private String value;

        public FilterItem(String label, String value)
        {
            this.label= label;
            this.value= value;
        }

        public String getLabel()
        {
            return label;
        }

        public String getValue()
        {
            return value;
        }

    }
}
