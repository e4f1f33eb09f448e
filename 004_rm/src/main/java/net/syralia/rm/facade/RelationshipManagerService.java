/*
 * Acts as a facade for registering, changing, restricting and removing services and for reading
 * their replication state. Each write builds a fresh ServiceAdder, ServiceUpdater, ServiceRemover
 * or ServiceStatusUpdater and hands it the service or name. Reads go through one ServiceManager,
 * whose CustomAttributesException is rewrapped as PersistenceException. Stored info is then
 * translated into Service or Replication objects, with integer replication codes mapped to display
 * strings. Listing methods pass every stored name through a ServiceTest predicate, and a removal
 * notifies the registered listeners only after the remover succeeds.
 */
package net.syralia.rm.facade;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dbrepl.ReplMonitor;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.rm.application.Constants;
import net.syralia.rm.attributes.ReplTargetInfo;
import net.syralia.rm.attributes.ServiceInfo;
import net.syralia.rm.attributes.ServiceManager;
import net.syralia.rm.facade.service.ServiceAdder;
import net.syralia.rm.facade.service.ServiceRemover;
import net.syralia.rm.facade.service.ServiceStatusUpdater;
import net.syralia.rm.facade.service.ServiceUpdater;

public class RelationshipManagerService {
    private Constants rmc = new PrivateConstants();

    /**
     * Every read and every replication control call goes through this one ServiceManager, which
     * the constructor creates once per facade instance.
     */
    private ServiceManager sm;

    /**
     * Holds ServiceRemovedListener objects in a raw list; notifyServiceRemoved casts each entry
     * back when it iterates.
     */
    private List serviceRemovedListeners;

    protected RelationshipManagerService() {
        this.serviceRemovedListeners = new ArrayList();
        this.sm = new ServiceManager();
    }

    /**
     * A null listener is ignored, but the same listener can be added twice and is then notified
     * twice; there is no way to remove one.
     */
    public void addServiceRemovedListener(ServiceRemovedListener listener) {
        if (listener!= null) {
            this.serviceRemovedListeners.add(listener);
        }
    }

    public void addService(Service service)
        throws MissingParameterException,
               DuplicateServiceException,
               DuplicateReplTargetException,
               MalformedURLException,
               PersistenceException,
               Exception {

        // Each write gets a new helper object, so the facade itself keeps no state about the
        // service being changed.
        new ServiceAdder().add(service);
    }

    public void updateServiceInfo(Service service)
        throws MissingParameterException,
               UnknownServiceException,
               MalformedURLException,
               PersistenceException,
               Exception {

        new ServiceUpdater().update(service);
    }

    public void removeService(String serviceName)
        throws MissingParameterException,
               UnknownServiceException,
               NotRestrictedException,
               PersistenceException,
               Exception {

        new ServiceRemover(serviceName).remove();

        // Runs only if remove() returned normally; a failed removal throws before any listener
        // hears of it.
        this.notifyServiceRemoved(serviceName);
    }

    private void notifyServiceRemoved(String serviceName) throws Exception {
        // Listeners are called in the order they were added; an exception from one propagates out
        // of removeService and skips the rest, although the removal is already done.
        for (Iterator it=this.serviceRemovedListeners.iterator(); it.hasNext(); ) {
            ServiceRemovedListener listener = (ServiceRemovedListener)it.next();

            listener.serviceRemoved(serviceName);
        }
    }

    public boolean isRestricted(String serviceName)
        throws PersistenceException {

        // Reads the flag straight from the stored info, without the exists() test that getService
        // makes.
        ServiceInfo srvi = this.getServiceInfo(serviceName);

        return srvi.isRestricted();
    }

    public void restrictService(String serviceName)
        throws MissingParameterException,
               UnknownServiceException,
               PersistenceException,
               Exception {

        new ServiceStatusUpdater(serviceName).restrict();
    }

    public Service getService(String serviceName)
        throws UnknownServiceException,
               PersistenceException {

        ServiceInfo srvi = this.getServiceInfo(serviceName);

        // getServiceInfo hands back an info object even for an unknown name, so existence has to
        // be checked here.
        if (!srvi.exists()) {
            throw new UnknownServiceException("Service: "  + serviceName + " not found");
        }

        return this.translate(srvi);
    }

    public Replication getReplication(String serviceName)
        throws UnknownServiceException,
               PersistenceException {

        ReplTargetInfo rti = this.getReplTargetInfo(serviceName);

        // Replication data is judged by isValid() on the target info rather than by the exists()
        // test used for services.
        if (!rti.isValid()) {
            throw new UnknownServiceException("Service: "  + serviceName + " not found");
        }

        Replication replication = new Replication();
        replication.setTargetName(rti.getTargetName());
        replication.setReplActivity(this.translateReplActivity(rti.getReplActivity()));
        replication.setReplStatus(this.translateReplStatus(rti.getReplStatus()));
        replication.setReplicationTarget(rti.getReplicationTarget());
        // The two date fields stay null when no date is recorded, while the counts and the HTTP
        // code are always converted with String.valueOf.
        if (rti.getLastReplicationDate() != null) {
            replication.setLastReplicationDate(rti.getLastReplicationDate().toString());
        }
        replication.setLastReplicationServer(rti.getLastReplicationServer());
        replication.setNoCompletedReplRequests(String.valueOf(rti.getNoCompletedReplRequests()));
        replication.setNoLastCompletedReplRequests(String.valueOf(rti.getNoLastCompletedReplRequests()));
        replication.setReplErrorDetails(rti.getReplErrorDetails());
        replication.setReplErrorHttpCode(String.valueOf(rti.getReplErrorHttpCode()));
        replication.setReplErrorMessage(rti.getReplErrorMessage());
        replication.setReplErrorReason(rti.getReplErrorReason());
        replication.setReplErrorServer(rti.getReplErrorServer());
        if (rti.getReplErrorTime() != null) {
            replication.setReplErrorTime(rti.getReplErrorTime().toString());
        }

        return replication;
    }

    public void startReplication(String serviceName) {
        this.sm.startReplication(serviceName);
    }

    public void stopReplication(String serviceName) {
        this.sm.stopReplication(serviceName);
    }

    public void resumeReplication(String serviceName) {
        this.sm.resumeReplication(serviceName);
    }

    public void syncReplication(String serviceName) {
        this.sm.syncReplication(serviceName);
    }

    // Returns 'true' if successfully replicated the target, or if the
    // target could not be checked.
    //
    public boolean waitReplication(Service service) {
        // Starts at true, so when the IllegalArgumentException is caught the method still reports
        // success; any other exception propagates to the caller.
        boolean replicationSuccess = true;

        try {
            String replTarget = service.getReplTarget();
            replicationSuccess =
                ReplMonitor.getInstance().replicateTargetWait(replTarget);
        } catch (IllegalArgumentException e) {
            // do nothing.
        }

        return replicationSuccess;
    }

    private Service translate(ServiceInfo srvi) {
        // The IP address is passed before the host name, matching Service's constructor, and
        // Service's setters turn null strings into "".
        Service service = new Service(srvi.getName(),
                                      srvi.getIPAddress(),
                                      srvi.getHostName(),
                                      srvi.getReplTarget());
        service.setRestricted(srvi.isRestricted());
        service.setReplStatus(this.translateReplStatus(srvi.getReplStatus()));
        service.setRegistrationRequired(srvi.isRegistrationRequired());

        return service;
    }

    public void unrestrictService(String serviceName)
        throws MissingParameterException,
               UnknownServiceException,
               PersistenceException,
               Exception {

        new ServiceStatusUpdater(serviceName).unrestrict();
    }

    public List getAllServiceNames()
        throws PersistenceException {

        // Accepts every stored service, so the result is all stored names in the order
        // getServiceNames returns them.
        return this.getFilteredServices(new ServiceTest() { public boolean accept(ServiceInfo srvi) { return true; }} );
    }

    public List getUnrestrictedServiceNames()
        throws PersistenceException {

        return this.getFilteredServices(new ServiceTest() { public boolean accept(ServiceInfo srvi) { return !srvi.isRestricted(); }} );
    }

    public List getRestrictedServiceNames()
        throws PersistenceException {

        return this.getFilteredServices(new ServiceTest() { public boolean accept(ServiceInfo srvi) { return srvi.isRestricted(); }} );
    }

    private List getServicesList(List serviceNames)
        throws PersistenceException {

        List services = new ArrayList();

        for (Iterator it=serviceNames.iterator(); it.hasNext(); ) {
            String serviceName = (String)it.next();

            try {
                // Each name costs a second lookup, because getService fetches the info again.
                services.add(this.getService(serviceName));
            } catch (UnknownServiceException use) {
                // The names came from the stored listing, so a name that cannot be found now is
                // reported as a persistence failure.
                throw new PersistenceException(use);
            }
        }

        return services;
    }

    public List getAllServices()
        throws PersistenceException {

        return getServicesList(this.getAllServiceNames());
    }

    public List getUnrestrictedServices()
        throws PersistenceException {

        return getServicesList(this.getUnrestrictedServiceNames());
    }

    public List getRestrictedServices()
        throws PersistenceException {

        return getServicesList(this.getRestrictedServiceNames());
    }

    public boolean hasReplicationTarget(final Service service)
        throws PersistenceException {

        // True only if another service shares the exact target; names are compared
        // case-insensitively, targets case-sensitively. For a service "A" with target T, a stored
        // "a" with T is skipped as itself, while a stored "B" with T makes the list non-empty.
        List repltargets = this.getFilteredServices(new ServiceTest() { public boolean accept(ServiceInfo srvi) { return !service.getName().equalsIgnoreCase(srvi.getName()) && service.getReplTarget().equals(srvi.getReplTarget()); }});

        return (repltargets.size() != 0);
    }

    protected ReplTargetInfo getReplTargetInfo(String serviceName)
        throws PersistenceException {

        try {
            return this.sm.getReplTargetInfo(serviceName);
        } catch (CustomAttributesException cae) {
            throw new PersistenceException(cae);
        }    
    }

    protected ServiceInfo getServiceInfo(String serviceName)
        throws PersistenceException {

        try {
            return this.sm.getServiceInfo(serviceName);
        } catch (CustomAttributesException cae) {
            throw new PersistenceException(cae);
        }    
    }

    protected List getFilteredServices(ServiceTest test)
        throws PersistenceException {

        return this.getFilteredServices(this.getServiceNames(),
                                        test);
    }        

    protected List getFilteredServices(List serviceNames, ServiceTest test) 
        throws PersistenceException {

        // Collects the name held in each accepted ServiceInfo, not the name string that was passed
        // in, and keeps the input order.
        List services = new ArrayList();

        for (Iterator it=serviceNames.iterator(); it.hasNext();) {
            String serviceName = (String)it.next();

            ServiceInfo srvi = this.getServiceInfo(serviceName);

            if (test.accept(srvi)) {
                services.add(srvi.getName());
            }
        }

        return services;
    }
    
    private List getServiceNames() 
        throws PersistenceException {
    
        try {
            return this.sm.getAllServiceNames();
        } catch (CustomAttributesException cae) {
            throw new PersistenceException(cae);
        }
    }        

    private String rts() {
        StringBuffer replTarget = new StringBuffer();
        replTarget.append(this.rtproto());
        replTarget.append(this.rthost());
        replTarget.append(this.rtport());
        replTarget.append(this.rtpath());
        return replTarget.toString();
    }

    private String rthost() {
        return System.getProperty("rm.default.repltarget.host", "localhost");
    }

    private String rtpath() {
        String replTargetPath = System.getProperty("rm.default.repltarget.path", "sda/servlet/ApiHandler/");

        // The default "sda/servlet/ApiHandler/" gains only a leading slash; a value such as "/x"
        // gains only the trailing one.
        if (!replTargetPath.startsWith("/")) {
            replTargetPath = "/" + replTargetPath;
        }

        if (!replTargetPath.endsWith("/")) {
            replTargetPath = replTargetPath + "/";
        }

        return replTargetPath;
    }

    private String rtproto() {
        String replTargetProto = System.getProperty("rm.default.repltarget.protocol", "https");

        if (!replTargetProto.endsWith(":")) {
            replTargetProto = replTargetProto + ":";
        }

        if (!replTargetProto.endsWith("/")) {
            replTargetProto = replTargetProto + "/" + "/";
        }

        return replTargetProto;
    }

    private String rtport() {
        String replTargetPort = System.getProperty("rm.default.repltarget.port", "9443");

        // "9443" becomes ":9443", so the host is never joined directly to the port digits.
        if (!replTargetPort.startsWith(":")) {
            replTargetPort = ":" + replTargetPort;
        }

        return replTargetPort;
    }

    private String translateReplStatus(int status) {
        String state = null;
        // Exact codes are matched first, for example 66 gives Synchronizing. Other values fall to
        // the bit tests: 36 (0x24) has the 0x20 bit and gives Stopped, 12 (0x0c) gives Error, and
        // 65 matches neither mask and gives None.
        switch (status) {
          case 1:
          case 3:
            state = Service.REPL_STAT_INITIALIZING;
            break;
          case 2:
            state = Service.REPL_STAT_ACTIVE;
            break;
          case 4:
          case 8:
          case 16:
            state = Service.REPL_STAT_ERROR;
            break;
          case 32:
            state = Service.REPL_STAT_STOPPED;
            break;
          case 64:
          case 66:
            state = Service.REPL_STAT_RESYNC;
            break;
          default:
            // combined flags: the stopped bit takes precedence over the error bits
            if ((status & 0x20) != 0) {
                state = Service.REPL_STAT_STOPPED;
            } else if ((status & 0x1c) != 0) {
                state = Service.REPL_STAT_ERROR;
            } else {
                state = Service.REPL_STAT_NONE;
            }
        }

        return state;
   }

   private String translateReplActivity(int dbActivity) {
       String activity = null;
       // Only codes 1 and 2 are named; 0 and every other value map to "Inactive".
       switch (dbActivity) {
           case 1 :
               activity = "Replicating";
               break;
           case 2 :
               activity = "Synchronizing";
               break;
           default :
               activity = "Inactive";
       }

       return activity;
   }

    /**
     * Predicate applied to each stored ServiceInfo by getFilteredServices; the anonymous classes
     * above implement it, one capturing the final service parameter.
     */
    interface ServiceTest {
        public boolean accept(ServiceInfo srvi);
    }

    class PrivateConstants implements Constants {
    }
}
