/*
 * Ties one service name, and optionally a Service holding new field values, to a ServiceManager
 * that reads and writes stored records. Verifier checks read state through getName, getService,
 * getServiceInfo and hasDuplicateReplTarget, and callers then invoke one write method: add, save,
 * remove, restrict or unrestrict. Each CustomAttributesException from storage is rethrown wrapped
 * in PersistenceException.
 */
package net.syralia.rm.facade.service;

import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.rm.attributes.ServiceInfo;
import net.syralia.rm.attributes.ServiceManager;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.Service;

public class ServiceAction
{
    private ServiceManager sm;
    private String name;
    private Service service;

    /**
     * Leaves service null, so only the name-based calls (restrict, unrestrict, remove, lookups)
     * can be used; add, save and hasDuplicateReplTarget read service fields.
     */
    public ServiceAction(String name)
    {
        this(name, null);
    }

    public ServiceAction(Service service)
    {
        this(service.getName(), service);
    }

    public ServiceAction(String name, Service service)
    {
        this.service = service;
        this.name = name;
        // Each action creates its own ServiceManager instance.
        this.sm = new ServiceManager();
    }

    public String getName()
    {
        return this.name;
    }

    public Service getService()
    {
        return service;
    }

    public void restrict() throws PersistenceException
    {
        try {
            ServiceInfo si = getServiceInfo();
            si.restrict();
            sm.save(si);
        } catch (CustomAttributesException e) {
            throw new PersistenceException(e);
        }
    }

    public void unrestrict() throws PersistenceException
    {
        try {
            ServiceInfo si = getServiceInfo();
            si.unrestrict();
            sm.save(si);
        } catch (CustomAttributesException e) {
            throw new PersistenceException(e);
        }
    }

    public void save() throws PersistenceException
    {
        try {
            sm.save(translateServiceInfo());
        } catch (CustomAttributesException e) {
            throw new PersistenceException(e);
        }
    }

    public void add() throws PersistenceException
    {
        try {
            sm.add(translateServiceInfo());
        } catch (CustomAttributesException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Loads the stored record for name and overwrites its host name, replication target, IP
     * address, restricted flag and registration flag from service. The name is not copied, so the
     * record stays keyed by the action's name.
     */
    private ServiceInfo translateServiceInfo() throws PersistenceException
    {
        ServiceInfo service = getServiceInfo();

        service.setHostName(this.service.getHostName());
        service.setReplTarget(this.service.getReplTarget());
        service.setIPAddress(this.service.getIpAddress());
        service.setRestricted(this.service.isRestricted());
        service.setRegistrationRequired(this.service.isRegistrationRequired());

        return service;
    }

    public List getServiceNames() throws PersistenceException
    {
        try {
            return sm.getAllServiceNames();
        } catch (CustomAttributesException e) {
            throw new PersistenceException(e);
        }
    }

    public boolean hasDuplicateReplTarget() throws PersistenceException
    {
        String rt = service.getReplTarget();

        if ((rt == null) || (rt.length() == 0)) {
            return false;
        }

        Iterator i = getServiceNames().iterator();

        while (i.hasNext()) {
            String sname = (String) i.next();
            ServiceInfo si = getServiceInfo(sname);

            if (rt.equalsIgnoreCase(si.getReplTarget())) {
                if (!name.equalsIgnoreCase(si.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public ServiceInfo getServiceInfo() throws PersistenceException
    {
        return getServiceInfo(name);
    }

    public void remove() throws PersistenceException
    {
        try {
            sm.removeService(name);
        } catch (CustomAttributesException e) {
            throw new PersistenceException(e);
        }
    }

    private ServiceInfo getServiceInfo(String name) throws PersistenceException
    {
        try {
            return sm.getServiceInfo(name);
        } catch (CustomAttributesException e) {
            throw new PersistenceException(e);
        }
    }
}
