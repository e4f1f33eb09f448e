package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Object representation of offering services' information.
 */
public class OfferingServicesInfo
{
    private List     services;
    private String   name;

    /**
     * Construct a offering services info object for the offering.
     * All of the information is initialized to empty/null values.
     *
     * @param name
     *        The name of the offering.
     *
     */
    public OfferingServicesInfo(String name)
    {
        // Starts with a fresh mutable list so that addServiceName works straight away.
        services = new ArrayList();
        this.name = name;
    }

    /**
     * Construct a offering services info object for the offering.
     *
     * @param entityID
     *    the name of the offering.
     * @param theServices
     *    list of services.
     *
     */
    public OfferingServicesInfo(String entityID, List theServices)
    {
        name = entityID;
        // Keeps the caller's list by reference rather than copying it. Later sorting by
        // getServiceNames reorders that list too.
        services = theServices;
    }

    /**
     * @return the name of the offering.
     *
     */
    public String getName()
    {
        return name;
    }

    /**
     * Add the name of a service.
     *
     * @param serviceName
     *        The name of the service to be added.
     */
    public void addServiceName(String serviceName)
    {
        // The duplicate check ignores case: "Mail" is not added when "mail" is already present.
        if (! contains(serviceName))
            services.add(serviceName);
    }

    /**
     * Removes the service name for this offering.
     */
    public void removeServiceName(String serviceName)
    {
        // List.remove matches exactly, unlike contains: "MAIL" does not remove "mail".
        services.remove(serviceName);
    }

    /**
     * Sets the service list for the offering.
     */
    public void setServiceList(List serviceList)
    {
        services = serviceList;
    }

    /**
     *
     * The offering service info object may already have a list
     * containing services.  If so, this method will add the services from
     * the passed-in list to the services for this offering.
     *
     */
    public void addServiceList(List newServices)
    {
        Iterator iter = newServices.iterator();

        while (iter.hasNext())
            addServiceName((String)iter.next());
    }

    /**
     * @return the service list.
     *
     */
    public List getServiceNames()
    {
        // Sorts the internal list in place on every call and returns the live list, not a copy.
        return sorted(services);
    }

    /**
     * @return <code>true</code> if the given service name is in the list.
     */
    public boolean contains(String serviceName)
    {
        boolean contains = false;
        Iterator iter = services.iterator();
        while (iter.hasNext())
        {
            String currName = (String) iter.next();
            // A null serviceName gives false. A null element in the list throws
            // NullPointerException.
            if (currName.equalsIgnoreCase(serviceName))
            {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public String toString()
    {
        return(new StringBuffer().append("Offering name: ")
                                 .append(name).append("\n")
                                 .append("  services:  ")
                                 .append(services).append("\n")
                                 .toString());
    }

    /**
     * This sorts the given list.
     *
     * @param source
     *    The list that is to be sorted.
     *
     * @return
     *    Returns the sorted list.
     */
    private List sorted(List source)
    {
        // Sorts in place; non-String elements throw ClassCastException.
        Collections.sort(source, new StringComparator());
        return source;
    }

    public class StringComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // Case-sensitive ordering: "Zeta" sorts before "alpha".
            return ((String)o1).compareTo((String)o2);
        }
    }

}
