package net.syralia.rm.attributes;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.syralia.dbrepl.ReplError;
import net.syralia.dbrepl.ReplMonitor;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;

/**
 * The ServiceManager class implements a facade for the persistent and other
 * ServiceInfo management.
 */
public class ServiceManager {

    /** Persistence helper */
    private PersistentService helper;

    /**
     * Creates a ServiceManager object.
     */
    public ServiceManager() {
        helper = new PersistentService();
    }

    /**
     * Returns the ServiceInfo for the service with the given name.
     *
     * @param name Service name to search for.
     * @return ServiceInfo containing the attributes of the service, or an
     *         empty ServiceInfo whose exists flag is false if not found.
     * @throws CustomAttributesException Some error occurred.
     */
    public ServiceInfo getServiceInfo(String name)
            throws CustomAttributesException {

        // Only the first attribute record is used. A null or empty result gives a ServiceInfo
        // whose exists flag is false.
        List attributes = helper.getServiceAttributes(name);
        if (attributes != null) {
            Iterator attrs = attributes.iterator();
            while (attrs.hasNext()) {
                AssignedAttribute a = (AssignedAttribute) attrs.next();

                ServiceInfo info = new ServiceInfo(name);
                info.setHostName(helper.getHostName(a));
                info.setIPAddress(helper.getIPAddress(a));
                info.setRestMessage(helper.getRestInd(a));
                info.setReplTarget(helper.getReplTarget(a));
                info.setRegistrationRequiredText(helper.getRegRequired(a));
                info.setExists(true);

                // Without a monitor the replication status stays 0. The monitor is keyed by the
                // lowercased service name, as in every monitor call in this class.
                ReplMonitor monitor = getReplMonitor();
                if (monitor != null) {
                    info.setReplStatus(monitor.getStatus(name.toLowerCase()));
                }
                return info;
            }
        }
        return new ServiceInfo(name);
    }

    /**
     * Returns replication information for the given service name.
     *
     * @param name Service name to search for.
     * @return ReplTargetInfo containing the replication target information.
     * @throws CustomAttributesException Some error occurred.
     */
    public ReplTargetInfo getReplTargetInfo(String name)
            throws CustomAttributesException {

        // The result always carries the target name. It is marked valid only when attributes
        // exist, a monitor is registered and at least one attribute is found.
        ReplTargetInfo info = new ReplTargetInfo();
        info.setTargetName(name);

        List attributes = helper.getServiceAttributes(name);
        ReplMonitor monitor = getReplMonitor();
        if (attributes != null && monitor != null) {
            Iterator attrs = attributes.iterator();
            // Each attribute overwrites the previous values, so the last attribute's replication
            // target is kept. The monitor figures depend only on the name.
            while (attrs.hasNext()) {
                AssignedAttribute a = (AssignedAttribute) attrs.next();
                String replTarget = helper.getReplTarget(a);

                info.setReplActivity(monitor.getActivity(name.toLowerCase()));
                info.setReplStatus(monitor.getStatus(name.toLowerCase()));
                info.setReplicationTarget(replTarget);
                info.setLastReplicationDate(monitor.getLastReplication(name.toLowerCase()));
                info.setLastReplicationServer(monitor.getLastServer(name.toLowerCase()));
                info.setNoCompletedReplRequests(monitor.getNbCompletedRequests(name.toLowerCase()));
                info.setNoLastCompletedReplRequests(monitor.getNbLastCompletedRequests(name.toLowerCase()));

                // The error fields stay unset when the monitor reports no last error.
                ReplError repError = monitor.getLastError(name.toLowerCase());
                if (repError != null) {
                    info.setReplErrorDetails(repError.getDetails());
                    info.setReplErrorHttpCode(repError.getHttpCode());
                    info.setReplErrorMessage(repError.getMessage());
                    info.setReplErrorReason(repError.getReason());
                    info.setReplErrorServer(repError.getServer());
                    info.setReplErrorTime(repError.getTime());
                }
                info.setValid(true);
            }
        }

        return info;
    }

    /**
     * Kicks off the full replication of the given target service name that
     * is stopped.
     * @param name Service name.
     */
    public void startReplication(String name) {
        // The name is lowercased, so names that differ only in case address the same replication
        // target.
        getReplMonitor().scanQueue(name.toLowerCase());
    }

    /**
     * Stops the replication of the given target service name immediately.
     * @param name Service name.
     */
    public void stopReplication(String name) {
        getReplMonitor().stopTarget(name.toLowerCase());
    }

    /**
     * Resumes the replication of the given target service name.
     * @param name Service name.
     */
    public void resumeReplication(String name) {
        getReplMonitor().resumeTarget(name.toLowerCase());
    }

    /**
     * Kicks off the full replication of the given target service name that
     * is not stopped.
     * @param name Service name.
     */
    public void syncReplication(String name) {
        getReplMonitor().resyncTarget(name.toLowerCase());
    }

    /**
     * Adds the given service info object to the database.
     *
     * @param info Service info object to add.
     * @throws CustomAttributesException Some error occurred.
     */
    public void add(ServiceInfo info)
            throws CustomAttributesException {

        // save both stores the info and rescans the replication targets.
        save(info);
        scanReplicationTargets();
    }

    /**
     * Removes the given service name from the database and rescans the
     * replication targets.
     *
     * @param name Service name.
     * @throws CustomAttributesException Some error occurred.
     */
    public void remove(String name)
            throws CustomAttributesException {

        // Unlike removeService, this rescans the replication targets after deleting.
        helper.removeServiceInfo(name);
        scanReplicationTargets();
    }

    /**
     * Update the target database with the given service info object. This
     * will save or update the persistant storage with the incoming information.
     *
     * @param info Service info object to save.
     * @throws CustomAttributesException Some error occurred.
     */
    public void save(ServiceInfo info)
            throws CustomAttributesException {

        helper.setServiceInfo(info);
        scanReplicationTargets();
    }

    /**
     * Removes the given service name from the database.
     *
     * @param name Service name to remove.
     * @throws CustomAttributesException Some error occurred.
     */
    public void removeService(String name)
            throws CustomAttributesException {

        // Does not rescan the replication targets. Use remove when a rescan is wanted.
        helper.removeServiceInfo(name);
    }

    /**
     * Returns a list of all service names found, sorted by service name.
     *
     * @return Sorted list of service names.
     * @throws CustomAttributesException Some error occurred.
     */
    public List getAllServiceNames()
            throws CustomAttributesException {

        // The list returned by the helper is sorted in place and then returned.
        return sorted(helper.getAllServiceNames());
    }

    /**
     * Sorts the given list of service names.
     *
     * @param services List of service names.
     * @return Sorted list of service names.
     */
    private List sorted(List services) {
        // Sorts in place by String.compareTo, which is case-sensitive, so "Zeta" comes before
        // "alpha".
        Collections.sort(services, new StringComparator());
        return services;
    }

    /**
     * String comparator implementation for sorting.
     */
    public class StringComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            String a = (String) o1;
            String b = (String) o2;
            // Throws ClassCastException for non-String elements and NullPointerException for null
            // elements.
            return a.compareTo(b);
        }
    }

    private ReplMonitor getReplMonitor() {
        // May return null. The null checks in this class treat that as having no replication
        // monitor.
        return (ReplMonitor) ServerInfo.getInstance().getExtension("ReplMonitor");
    }

    private void scanReplicationTargets() {
        ReplMonitor monitor = getReplMonitor();
        // Without a monitor, changes are still stored, but no target scan happens.
        if (monitor != null) {
            monitor.scanTargets();
        }
    }
}
