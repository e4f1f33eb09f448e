package net.syralia.dp.service;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import net.syralia.dp.api.ConnectionMapper;

/**
 * Maps the URL to an application by running a list of
 * mapping rules, and keeps the paths of the mapped applications.
 */

public class ServiceMappingPolicy implements ConnectionMapper
{
	/**
	 * Rules run in the order added; add and mapConnection both lock on this list.
	 */
	private LinkedList rules = new LinkedList();

	private Map applications = Collections.synchronizedMap (new HashMap ());
    
	protected ServiceMappingPolicy () {}

    /**
     * Synchronized on this object, while mapConnection locks the list itself, so an add can change
     * the list during a mapping run.
     */
    public synchronized void add (MappingRule rule)
	{
       rules.add (rule);
	}

	protected String get (String path)
	{
		return (String) applications.get (path);
	}

	/**
	 * Run the rule list, and return a name of the
	 * application which should handle the URL.
	 *
	 * @param url The url of the connection;
	 * @return The application name, or null if there
	 *     is no mapping.
	 */
	 
    public String mapConnection (URL url)
	{
		String path = null;
        // Run the rules in the list.
		synchronized (rules)
		{
			Iterator iterator = rules.iterator ();
			while (iterator.hasNext ())
			{
				MappingRule rule = (MappingRule) iterator.next ();
				path = rule.get (url);
				// The first rule that returns a non-null path wins; later rules are not asked.
				if (path != null) break;
			}
		}
		return path;
	}

	public void addMappedApplication (String path, String appl)
	{
		// Make sure the path starts and ends with "/".
		if (! path.startsWith ("/"))
		{
			path = "/" + path;
		}
		if (! path.endsWith ("/"))
		{
			path += "/";
		}
		applications.put (path, appl);
	}

	public void removeMappedApplication (String path)
	{
		// Normalised as addMappedApplication stores it, so a plug-in removes the path it added.
		if (! path.startsWith ("/"))
		{
			path = "/" + path;
		}
		if (! path.endsWith ("/"))
		{
			path += "/";
		}
		applications.remove (path);
	}

	public String getApplicationPath (String application)
	{
		String path = null;

		// The value check comes first, so no iteration happens when nothing matches.
		if (applications.containsValue(application)) {
			// Iterating a synchronized map's view needs a lock on the map, which is not taken
			// here.
			Iterator it = applications.entrySet ().iterator();
			while (it.hasNext()) {
				Map.Entry me = (Map.Entry)it.next ();
				String str = (String)me.getValue ();
				// A null application value throws NullPointerException here. If several paths map
				// to one application, the first one found is returned.
				if (str.equals (application)) {
					path = (String)me.getKey ();
					break;
				}
			}
		}
		return path;
	}
}
