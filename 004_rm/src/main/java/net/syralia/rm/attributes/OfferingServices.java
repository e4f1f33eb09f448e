package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomMulti;

/**
 * Custom multi-attribute holding the service names of each offering.
 */
public class OfferingServices extends CustomMulti
{
    /**
     * Every entry is stored under entity type "rm_services", entity "RelMgr" and group
     * "RelationshipManager", as passed to CustomMulti below.
     */
    public static final String ENT_TYPE = "rm_services";
    public static final String ENT_NAME = "RelMgr";
    public static final String SERVICE_NAME = "os_sn";

    /**
     * Constructor for the OfferingServices attribute.
     */
    public OfferingServices()
    {
        super(ENT_TYPE, ENT_NAME, "RelationshipManager");
        // Registers "os_sn" as the only attribute name this multi-attribute carries.
        addAttributeName(SERVICE_NAME);
    }

    /**
     * Sets the service list for offering information in this
     * OfferingServices.  The entity for the attributes is the name of the
     * offering so all of the services for the given offering can be retrieved
     * as needed.
     *
     * @param servicesInfo
     *        the <code>OfferingServicesInfo</code> to save for this attribute.
     * @throws CustomAttributesException
     *
     */
    public void setServicesInfo(OfferingServicesInfo servicesInfo)
                                        throws CustomAttributesException
    {
        //
        // Loop through the names of all the services in the list
        // and create an AssignedAttribute for it.  Set the attribute
        // in the custom group referenced by this attribute.
        //
        AssignedAttribute services;

        // getServiceNames sorts the info's own list in place before it is iterated, so writes
        // follow case-sensitive order.
        Iterator iter = servicesInfo.getServiceNames().iterator();

        while (iter.hasNext())
        {
            // One AssignedAttribute is written per service, each with the offering name as its
            // entity ID. An empty service list writes nothing at all.
            services = new AssignedAttribute(servicesInfo.getName());
            services.addAttribute(SERVICE_NAME, (String)iter.next());
            setAttributes(services);
        }
    }

    /**
     * Updates the service list for an offering.  The entity for the
     * attributes is the name of the offering so multiple services can exist for
     * the same offering.
     *
     * @param servicesInfo
     *        the <code>OfferingServicesInfo</code> to save for this attribute.
     * @throws CustomAttributesException
     *
     */
    public void updateServicesInfo(OfferingServicesInfo servicesInfo)
                                    throws CustomAttributesException
    {
        //
        // Loop through the names of all the services in the list
        // and create an AssignedAttribute for it.  Set the attribute
        // in the custom group referenced by this attribute.
        //
        AssignedAttribute attrs;

        Iterator iter = servicesInfo.getServiceNames().iterator();

        while (iter.hasNext())
        {
            attrs = new AssignedAttribute(servicesInfo.getName());
            attrs.addAttribute(SERVICE_NAME, (String) iter.next());
            // Each update is keyed by the "os_sn" attribute and the offering name, one call per
            // service. An empty list makes no calls.
            this.updateAttributes(SERVICE_NAME, servicesInfo.getName(), attrs);
        }
    }

    /**
     * This method is used in order to replace the services in the device
     * attributes.  All attributes associated with the name of the
     * <code>OfferingServicesInfo</code> will be replace.  The passed in object
     * contains all the information for the service (ie. name and all of its
     * services).  This replaces all existing service attributes with the name
     * that are found.
     *
     * @param servicesInfo
     *        the <code>OfferingServicesInfo</code> to save for this attribute.
     *
     * @throws CustomAttributesException
     */
    public void replaceServicesInfo(OfferingServicesInfo servicesInfo)
                throws CustomAttributesException
    {
        //
        // Get the entity information from the passed-in
        // <code>OfferingServicesInfo</code> object.  Then create
        // an <code>AssignedAttribute</code> for each of the services in
        // the list and persist the whole thing.
        //
        String entName;
        // Unlike setServicesInfo, every service goes into a single AssignedAttribute so that one
        // replace covers the whole offering.
        AssignedAttribute attrs;

        entName = servicesInfo.getName();

        //
        // Each of the services in the offering list of services
        // will be contained in the same AssignedAttribute since all
        // services must have the same entity ID (offering name).
        //
        attrs = new AssignedAttribute(entName);

        Iterator iter = servicesInfo.getServiceNames().iterator();

        while (iter.hasNext())
        {
            // addAttribute is called repeatedly with the same key, so the attribute ends up
            // holding several "os_sn" values.
            attrs.addAttribute(SERVICE_NAME, (String) iter.next());
        }

        // A single call, made even when the service list is empty. In that case the attribute
        // carries no service values.
        this.replaceAttributes(SERVICE_NAME, attrs);
    }

    /**
     * Removes all of the services from the offering.
     *
     * @param entID
     *        the name of the offering.
     * @throws CustomAttributesException
     *
     */
    public void removeServicesInfo(String entID) throws CustomAttributesException
    {
        // all services associated with the entity ID/entity type combination.
        this.removeAttributes(entID);
    }

    /**
     * Delete a service name from the offering services list.
     *
     * @param servicesInfo
     *         the <code>OfferingServicesInfo</code> to remove service from.
     * @param serviceName
     *        the name of the service to remove.
     * @throws CustomAttributesException
     *
     */
    public void removeServicesInfo(OfferingServicesInfo servicesInfo,
                                 String serviceName)
            throws CustomAttributesException
    {
        removeAttributes(serviceName, "id",
                             servicesInfo.getName());
    }

    /**
     * @param offeringName
     *        name of the offering.
     * @return the <code>OfferingServicesInfo</code> list for the given service name.
     * @throws CustomAttributesException
     */
    public List getOfferingServices(String offeringName)
            throws CustomAttributesException
    {
        List retList = new ArrayList();

        // Each returned AssignedAttribute becomes one OfferingServicesInfo named after its entity
        // ID.
        List assignAttrs = getAttributes(offeringName);
        Iterator iter = assignAttrs.iterator();

        while (iter.hasNext())
        {
            AssignedAttribute assignedAttr = (AssignedAttribute) iter.next();

            OfferingServicesInfo info =
                new OfferingServicesInfo(assignedAttr.getID());
            // Values go through addServiceName, so names that differ only in case are collapsed to
            // the first one seen.
            Iterator names = assignedAttr.getAttributeValues(SERVICE_NAME).iterator();
            while (names.hasNext())
                info.addServiceName((String) names.next());
            retList.add(info);
        }

        return retList;
    }

    /**
     * @return the service list from the passed-in list, if there is one.
     * That way you can get a group's services from a list that contains all
     * the group services.
     *
     * @param offeringName
     *        name of the offering whose services you want to retrieve.
     *
     * @return
     *        the services list.
     *
     * @throws CustomAttributesException
     */
    public OfferingServicesInfo getServices(String offeringName)
                                        throws CustomAttributesException
    {
        List allServices = getOfferingServices(offeringName);

        Iterator iter = allServices.iterator();

        while (iter.hasNext())
        {
            OfferingServicesInfo servicesInfo = (OfferingServicesInfo) iter.next();
            // The offering name is matched ignoring case and the first match wins. Returns null
            // when nothing matches.
            if (offeringName.equalsIgnoreCase(servicesInfo.getName()))
                return servicesInfo;
        }
        return null;
    }
}
