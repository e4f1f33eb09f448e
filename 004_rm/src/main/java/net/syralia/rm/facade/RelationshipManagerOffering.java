package net.syralia.rm.facade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.rm.attributes.DeviceInfoManager;
import net.syralia.rm.attributes.OfferingInfo;
import net.syralia.rm.attributes.OfferingManager;
import net.syralia.rm.attributes.OfferingServicesInfo;
import net.syralia.rm.attributes.OfferingServicesManager;
import net.syralia.rm.attributes.ServiceInfo;
import net.syralia.rm.facade.offering.OfferingAdder;
import net.syralia.rm.facade.offering.OfferingMessageGetter;
import net.syralia.rm.facade.offering.OfferingMessageUpdater;
import net.syralia.rm.facade.offering.OfferingRemover;
import net.syralia.rm.facade.offering.OfferingServicesUpdater;
import net.syralia.rm.facade.offering.OfferingStatusUpdater;
import net.syralia.rm.facade.offering.ServiceAdder;

/**
 * The RelationshipManagerOffering is responsible for the offerings in the RM.
 * When an offering listens to a service remove event and all the offerings
 * that have that service will be changed.
 * 
 */

public class RelationshipManagerOffering implements ServiceRemovedListener {

	private OfferingManager om = new OfferingManager();

	private DeviceInfoManager dim = new DeviceInfoManager();

	private OfferingServicesManager osm = new OfferingServicesManager();

	/**
	 * Listeners are called in the order they were added. There is no check for duplicates, so
	 * adding one listener twice notifies it twice.
	 */
	private List offeringRemovedListeners = new ArrayList();

	protected RelationshipManagerOffering() {
	}

	public void addOfferingRemovedListener(OfferingRemovedListener l) {
		offeringRemovedListeners.add(l);
	}

	/**
	 * Add the specified service to the offering.
	 * 
	 * @param oName
	 *            is the name of the offering.
	 * @param sName
	 *            is the name of the service to add.
	 */
	public void addService(String oName, String sName)
		throws MissingParameterException, UnknownOfferingException,
		PersistenceException, Exception {
		ServiceAdder updater = new ServiceAdder(oName);
		updater.verify();
		updater.add(sName);
	}

	/**
	 * This method will return an OfferingServices from the name of the
	 * particular Offering. The OfferingServices allows the user to change the
	 * services associated with the Offering.
	 * 
	 * @param oName
	 *            is the name of the Offering.
	 * @return the relationship between an Offering and its services.
	 */
	private OfferingServicesInfo getOfferingServicesInfo(String oName)
		throws PersistenceException {
		try {
			return osm.getOfferingServicesInfo(oName);
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * This method will return whether this Offering is a restricted offering.
	 * 
	 * @return true if it is restricted else false.
	 */
	public boolean isOfferingRestricted(String oName)
		throws MissingParameterException, UnknownOfferingException,
		PersistenceException, Exception {
		OfferingStatusUpdater updater = new OfferingStatusUpdater(oName);
		return updater.isRestricted();
	}

	/**
	 * This method will add an offering to the RM. This method will add an empty
	 * list of services to the newly created offering.
	 * 
	 * @param name
	 *            is the name of the new Offering.
	 * @throws DuplicateOfferingException
	 *             is thrown if an Offering with the name given already exists.
	 * @throws PersistenceException
	 *             is thrown in there is a problem with persisting the attribute
	 *             to the database.
	 */
	public void addOffering(String name) throws MissingParameterException,
		DuplicateOfferingException, PersistenceException, Exception {
		// Delegates with an empty list, so the new offering has its services record but no
		// services in it.
		ArrayList services = new ArrayList();
		addOffering(name, services);
	}

	/**
	 * This method will add an Offering to the RM.
	 * 
	 * @param oName
	 *            is the name of the new Offering.
	 * @param sNames
	 *            is a list of the services the offering should include.
	 */
	public void addOffering(String oName, List sNames)
		throws MissingParameterException, DuplicateOfferingException,
		PersistenceException, Exception {
		OfferingAdder adder = new OfferingAdder(oName);
		adder.verify();
		adder.add(sNames);
	}

	/**
	 * This method will update the list of services associated with the given
	 * offering.
	 * 
	 * @param offeringName
	 *            is the name of the Offering to update.
	 * @param sNames
	 *            is the list of services to set the Offering.
	 */
	public void updateOffering(String offeringName, List sNames)
		throws MissingParameterException, UnknownOfferingException,
		PersistenceException, Exception {
		OfferingServicesUpdater updater = new OfferingServicesUpdater(
			offeringName);
		updater.setServices(sNames);
	}

	/**
	 * This method will restrict an Offering and provide a replacement.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 * @param replacementOffering
	 *            is the name of the replacement.
	 */
	public void restrictOffering(String offeringName,
		String replacementOffering) throws MissingParameterException,
		UnknownOfferingException, InvalidReplacementException,
		PersistenceException, Exception {
		OfferingStatusUpdater updater = new OfferingStatusUpdater(offeringName);
		updater.verify();
		updater.restrict(replacementOffering);
	}

	/**
	 * This method will restrict an offering with no replacement.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 */
	public void restrictOffering(String offeringName)
		throws MissingParameterException, UnknownOfferingException,
		InvalidReplacementException, PersistenceException, Exception {
		OfferingStatusUpdater updater = new OfferingStatusUpdater(offeringName);
		updater.verify();
		updater.restrict();
	}

	/**
	 * This method will unrestrict an Offering.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 */
	public void unrestrictOffering(String offeringName)
		throws MissingParameterException, UnknownOfferingException,
		PersistenceException, Exception {
		OfferingStatusUpdater updater = new OfferingStatusUpdater(offeringName);
		updater.verify();
		updater.unrestrict();
	}

	/**
	 * This method will set the replacement for a restricted Offering.
	 * 
	 * @param offeringName
	 *            is the name of the restricted offering.
	 * @param replacementName
	 *            is the name of the Offering to replace the specified Offering.
	 */
	public void setReplacementOffering(String offeringName,
		String replacementName) throws UnknownOfferingException,
		PersistenceException, Exception {
		OfferingStatusUpdater updater = new OfferingStatusUpdater(offeringName);
		updater.verify();
		updater.setReplacement(replacementName);
	}

	/**
	 * This method will return the name of the replacement Offering for a
	 * restricted Offering.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 * @return the name of the replacement Offering.
	 */
	public String getReplacementOffering(String offeringName)
		throws MissingParameterException, UnknownOfferingException,
		PersistenceException, Exception {
		OfferingStatusUpdater updater = new OfferingStatusUpdater(offeringName);
		updater.verify();
		return updater.getReplacement();
	}

	/**
	 * This method will set the first time Offering Message for the specified
	 * Offering.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 * @param message
	 *            is the First Time Message.
	 */
	public void setFirstTimeMessage(String offeringName, String message)
		throws MissingParameterException, UnknownOfferingException,
		RestrictedException, PersistenceException, Exception {
		OfferingMessageUpdater updater = new OfferingMessageUpdater(offeringName);
		updater.setFirstTimeMessage(message);
	}

	/**
	 * This method will return the First Time Offering Message for the specified
	 * Offering.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 * @return the first time offering message.
	 */
	public String getFirstTimeMessage(String offeringName)
		throws MissingParameterException, UnknownOfferingException,
		PersistenceException, Exception {
		OfferingMessageGetter getter = new OfferingMessageGetter(offeringName);
		return getter.getFirstTimeMessage();
	}

	/**
	 * This method will set the Unregistered Offering Message for the specified
	 * Offering.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 * @param message
	 *            is the Unregistered Offering Message.
	 */
	public void setUnregisteredMessage(String offeringName, String message)
		throws MissingParameterException, UnknownOfferingException,
		RestrictedException, PersistenceException, Exception {
		OfferingMessageUpdater updater = new OfferingMessageUpdater(offeringName);
		updater.setUnregisteredMessage(message);
	}

	/**
	 * This method will return the Unregistered Offering Message for the
	 * specified Offering.
	 * 
	 * @param offeringName
	 *            is the name of the Offering.
	 * @return the Unregistered Offering Message.
	 */
	public String getUnregisteredMessage(String offeringName)
		throws MissingParameterException, UnknownOfferingException,
		PersistenceException, Exception {
		OfferingMessageGetter retriever = new OfferingMessageGetter(offeringName);
		return retriever.getUnregisteredMessage();
	}

	/**
	 * This method will remove an Offering from the list of all Offerings.
	 * 
	 * @param offeringName
	 *            is the name of the Offering to remove.
	 */
	public void removeOffering(String offeringName)
		throws MissingParameterException, UnknownOfferingException,
		NotRestrictedException, PersistenceException, Exception {
		OfferingRemover remover = new OfferingRemover(offeringName);
		remover.verify();
		// Listeners run after verify and before the offering is removed, so they can still read
		// its replacement and service set. If a listener throws, the offering is not removed.
		offeringRemoved(offeringName, getOfferingInfo(offeringName)
			.getReplacementOffering());
		remover.remove();
	}

	private void offeringRemoved(String offeringName, String replacementOffering)
		throws Exception {
		for (Iterator i = offeringRemovedListeners.iterator(); i.hasNext();) {
			((OfferingRemovedListener) i.next()).offeringRemoved(offeringName,
				replacementOffering);
		}
	}

	/**
	 * This method will return whether the service is allowed on the device with
	 * the specified Offering.
	 * 
	 * @param demandName
	 *            is name of the service.
	 * @param offeringName
	 *            is the Offering to check.
	 */
	public boolean isAllowed(String demandName, String offeringName)
		throws PersistenceException {
		OfferingServicesInfo osInfo = getOfferingServicesInfo(offeringName);
		// The check is only whether the service is in the offering's set. Whether the service
		// itself is restricted is not consulted.
		return osInfo.contains(demandName);

	}

	// getters, etc.

	/**
	 * This method will return the list of Offering names.
	 * 
	 * @return a list of the Offering names.
	 */
	public List getAllOfferingNames() throws PersistenceException {
		try {
			return om.getAllOfferingNames();
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * This method will return the list of unrestricted Offering names.
	 * 
	 * @return a list of the Offering names.
	 */
	public List getUnrestrictedOfferingNames() throws PersistenceException {
		try {
			return om.getUnrestrictedOfferingNames();
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * This method will return the list of restricted Offering names.
	 * 
	 * @return a list of the Offering names.
	 */
	public List getRestrictedOfferingNames() throws PersistenceException {
		try {
			return om.getRestrictedOfferingNames();
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * This method will return the list of all service names associated with the
	 * Offering.
	 * 
	 * @return a list of the service names.
	 */
	public List getServiceNames(String offName) throws PersistenceException {
		return getOfferingServicesInfo(offName).getServiceNames();
	}

	/**
	 * This method will return the list of unrestricted service names associated
	 * with the Offering.
	 * 
	 * @return a list of the unrestricted service names.
	 */
	public List getUnrestrictedServiceNames(String offName)
		throws PersistenceException {

		// The offering's service names are filtered through the service facade, and only services
		// not marked restricted are kept.
		RelationshipManagerService service = FacadeManager.getInstance()
			.getService();
		List list = service.getFilteredServices(getOfferingServicesInfo(offName)
			.getServiceNames(), new RelationshipManagerService.ServiceTest() {
			public boolean accept(ServiceInfo sInfo) {
				return !sInfo.isRestricted();
			}
		});
		return list;
	}

	public List getAllOfferings() throws PersistenceException {
		return getOfferings(getAllOfferingNames());
	}

	/**
	 * This method will return all the unrestricted Offerings in the system.
	 * 
	 * @return a list of all unrestricted Offerings in the system.
	 */
	public List getUnrestrictedOfferings() throws PersistenceException {
		return getOfferings(getUnrestrictedOfferingNames());
	}

	/**
	 * This method will return all the restricted Offerings in the system.
	 * 
	 * @return a list of all restricted Offerings in the system.
	 */
	public List getRestrictedOfferings() throws PersistenceException {
		return getOfferings(getRestrictedOfferingNames());
	}

	// listener's methods.

	/**
	 * This method will be called when a service is removed in the
	 * RelationshipManagerService. This method will remove the service from all
	 * the offeringServices.
	 * 
	 * {@inheritDoc}
	 */
	public void serviceRemoved(String sName) throws Exception {
		removeServiceFromOfferings(sName);
	}

	// private methods

	private void removeServiceFromOfferings(String serviceName)
		throws PersistenceException {
		try {
			// Only offerings that actually contain the service are rewritten. If a persistence
			// failure happens partway, the offerings already updated stay changed.
			List offeringNames = om.getAllOfferingNames();
			Iterator it = offeringNames.iterator();
			while (it.hasNext()) {
				String offeringName = (String) it.next();
				OfferingServicesInfo osInfo = osm
					.getOfferingServicesInfo(offeringName);
				if (osInfo.contains(serviceName)) {
					osInfo.removeServiceName(serviceName);
					osm.replace(osInfo);
				}
			}
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	private OfferingInfo getOfferingInfo(String name)
		throws PersistenceException {
		try {
			return om.getOfferingInfo(name);
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	private boolean isRestrictedOffering(String offName)
		throws PersistenceException {
		OfferingInfo info = getOfferingInfo(offName);
		return info.isRestricted();
	}

	/**
	 * Each offering costs two lookups, one for its services and one for its restriction flag.
	 */
	private List getOfferings(List allOfferingNames)
		throws PersistenceException {
		List offerings = new ArrayList();
		Iterator it = allOfferingNames.iterator();
		while (it.hasNext()) {
			String oName = (String) it.next();
			List services = getServiceNames(oName);
			Offering offering = new Offering(oName, services);
			offering.setRestricted(isRestrictedOffering(oName));
			offerings.add(offering);
		}
		return offerings;
	}
}
