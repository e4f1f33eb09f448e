package net.syralia.dp.webadmin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogClass;

/**
 *
 * Bean wrapping a log archive.
 *
 */

public class LogArchiveBean
{
    protected LogArchive la;

    /**
     * Creates the bean for the given log archive.
     *
     * @param la Log archive.
     *
     */

    public LogArchiveBean(LogArchive la) 
    {
        this.la = la;
    }

    /**
     * Return the log archive object.
     *
     * @return LogArchive The log archive object.
     *
     */

    public LogArchive getLogArchive()
    {
        return la;
    }

    /**
     * Get all of the log classes in a particular log archive.
     * 
     * @return Collection The log classes.
     * 
     */
    
    public Collection getClassNames() 
    {
        ArrayList aa = new ArrayList();

        Iterator it = la.getClassNames().iterator();

        while (it.hasNext())
        {
            String s = ((LogClass) it.next()).getName();

			if (s.trim().equals("")) continue;
			// escaped for display in the page
			if (s.equals("<none>")) { aa.add("&lt;none&gt;"); continue;}
            aa.add(s);
        }
		
		return aa;
    }

    
    public Collection getClusterNames() 
    {
        ArrayList aa = new ArrayList();

        Iterator it = la.getClassNames().iterator();

        while (it.hasNext())
        {
            String s = ((LogClass) it.next()).getName();

			if (s.trim().equals("")) continue;

            aa.add(s);
        }
        return aa;
    }

    
    /**
     * Same source and blank-name rule as getClusterNames.
     */
    public Collection getServerNames() 
    {
        ArrayList aa = new ArrayList();

        Iterator it = la.getClassNames().iterator();

        while (it.hasNext())
        {
            String s = ((LogClass) it.next()).getName();

			if (s.trim().equals("")) continue;

            aa.add(s);
        }
        return aa;
    }




}
