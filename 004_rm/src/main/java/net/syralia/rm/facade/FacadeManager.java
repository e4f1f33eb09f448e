/*
 * Lazily created single instance that owns one object of each relationship-manager component and
 * hands them out through getters. The constructor builds every component before wiring listeners
 * between them, so removing a service reaches accounts and offerings, removing an offering reaches
 * accounts and devices, and an offering change on a device reaches accounts. It also holds the
 * installer hook, which is never null.
 */
package net.syralia.rm.facade;

public class FacadeManager {
    static private FacadeManager instance = null;

    private InstallerHook installerHook;

    private RelationshipManagerDevice         device;
    private RelationshipManagerService        service;
    private RelationshipManagerOffering       offering;
    private RelationshipManagerMessage        message;
    private RelationshipManagerAccounts       accounts;
    private RelationshipManagerProvisioner    provisioner;

    /**
     * Static getter reachable within this package; the first call builds the manager and every
     * later call returns the same object.
     */
    static protected FacadeManager getInstance() {
        if (instance == null) 
            instance = new FacadeManager();
        return instance;
    }

    private FacadeManager() {
        // Set default installer hook
        setInstallerHook(null);

        // Create objects for each component
        device   = new RelationshipManagerDevice();
        // All six components are created before any listener is added, because each registration
        // needs its target object.
        message  = new RelationshipManagerMessage();

        offering = new RelationshipManagerOffering();
        service  = new RelationshipManagerService();

        accounts = new RelationshipManagerAccounts();
        provisioner = new RelationshipManagerProvisioner();

        // Cross-register component objects
        service.addServiceRemovedListener(accounts);
        // Removing a service notifies both the accounts component and the offering component.
        service.addServiceRemovedListener(offering);

        offering.addOfferingRemovedListener(accounts);
        // Removing an offering notifies both the accounts component and the device component.
        offering.addOfferingRemovedListener(device);

        // Accounts also learn when a device is about to move to a different offering.
        device.addOfferingChangedListener(accounts);
    }

    public void setInstallerHook(InstallerHook installerHook) {
        this.installerHook = installerHook;
        // A null argument is swapped for a hook whose install does nothing, so getInstallerHook
        // never returns null and callers can call install without checking.
        if (this.installerHook == null) {
            this.installerHook = new InstallerHook() {
                public void install() {
                }
            };
        }
    }

    public InstallerHook getInstallerHook() {
        return(installerHook);
    }

    public RelationshipManagerDevice getDevice() {
        return(device);
    }

    public RelationshipManagerService getService() {
        return(service);
    }

    public RelationshipManagerOffering getOffering() {
        return(offering);
    }

    public RelationshipManagerMessage getMessage() {
        return(message);
    }

    public RelationshipManagerAccounts getAccounts() {
        return(accounts);
    }

    public RelationshipManagerProvisioner getProvisioner() {
        return(provisioner);
    }
}
