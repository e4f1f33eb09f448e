package net.syralia.rm.facade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.rm.attributes.AccountInfo;
import net.syralia.rm.attributes.AccountsInfo;
import net.syralia.rm.attributes.AccountsManager;
import net.syralia.rm.attributes.DeviceInfoManager;
import net.syralia.rm.attributes.OfferingInfo;
import net.syralia.rm.attributes.OfferingManager;
import net.syralia.rm.attributes.OfferingServicesInfo;
import net.syralia.rm.attributes.OfferingServicesManager;
import net.syralia.rm.attributes.ServiceInfo;
import net.syralia.rm.attributes.ServiceManager;

/**
 * Reacts to service and offering events by deleting the device accounts they affect. An account is
 * judged by its service name alone, checked against the service sets of the offerings involved.
 */
public class RelationshipManagerAccounts implements
	ServiceRemovedListener, OfferingRemovedListener, OfferingChangedListener {

	private OfferingManager om;
	private ServiceManager sm = new ServiceManager();
	private AccountsManager dam;
	private DeviceInfoManager dim;
	private OfferingServicesManager osm;

	public RelationshipManagerAccounts() {
		om = new OfferingManager();
		dam = new AccountsManager();
		dim = new DeviceInfoManager();
		osm = new OfferingServicesManager();
	}

	/**
	 * This method returns all the accounts that are affected because of a
	 * change in/removal of a service.
	 * 
	 * @param serviceName
	 *            is the name of the service that is being removed/changed.
	 * @return the list of accounts that have that service.
	 */
	public List getAffectedAccountsWithService(String serviceName)
		throws PersistenceException {
		// Every account holding the service is fetched, then kept only if its service name matches
		// ignoring case, so "Mail" and "mail" are treated as the same service.
		List listAccountInfo = getAccountsByService(serviceName);
		List allAccounts = filterAccounts(listAccountInfo,
			new ServiceAffectsRule(serviceName));
		return translateAccountInfoListToDeviceAccountList(allAccounts);
	}

	/**
	 * This method returns the accounts that are not affected because of a
	 * removal of an offering.
	 * 
	 * @param offeringName
	 *            is the name of the offering that is being removed.
	 * @return the list of accounts that the offering is not affecting.
	 */
	public List getUnaffectedAccountsWithOffering(String offeringName)
		throws PersistenceException {
		List listAccountInfo = getAccountsByOffering(offeringName);
		OfferingServicesInfo osRemoved = getOfferingServicesInfo(offeringName);
		// The replacement comes from the removed offering's own record. Its service set decides
		// which accounts survive.
		String replacement = getReplacementOffering(offeringName);
		OfferingServicesInfo osAdded = getOfferingServicesInfo(replacement);
		// An account is kept only when its service is in both the removed offering and the
		// replacement. For removed {a,b} and replacement {b,c}, only accounts on b are returned.
		List allAccounts = filterAccounts(listAccountInfo, new NotAffectedRule(
			osRemoved, osAdded));
		return translateAccountInfoListToDeviceAccountList(allAccounts);
	}

	/**
	 * This method returns a list of accounts that will be affected if the
	 * offering is removed.
	 * 
	 * @param offeringName
	 *            is the name of the offering that is being removed.
	 * @return the list of accounts that will be removed.
	 */
	public List getAffectedAccountsWithOffering(String offeringName)
		throws PersistenceException {
		List listAccountInfo = getAccountsByOffering(offeringName);
		OfferingServicesInfo osRemoved = getOfferingServicesInfo(offeringName);
		String replacement = getReplacementOffering(offeringName);
		OfferingServicesInfo osAdded = getOfferingServicesInfo(replacement);
		// This is the complement of the unaffected rule over services of the removed offering.
		// With removed {a,b} and replacement {b,c}, only accounts on a are returned, and those are
		// the ones removeOffering deletes.
		List accountsAffected = filterAccounts(listAccountInfo,
			new IsAffectedRule(osRemoved, osAdded));
		return translateAccountInfoListToDeviceAccountList(accountsAffected);
	}

	/**
	 * This method will return a list of the accounts that will be affected by
	 * moving the device specified by the deviceID from the oldOffering to the
	 * newOffering.
	 * 
	 * @param deviceID
	 *            is the identifier of the device.
	 * @param oldOffering
	 *            is the old offering to which the device is currently
	 *            provisioned.
	 * @param newOffering
	 *            is the intended offering of the device.
	 * @return the list of accounts that will be affected by the change.
	 */
	public List getAccountsAffectedByOfferingChange(String deviceID,
		String oldOffering, String newOffering) throws PersistenceException {
		// Only this device's accounts are considered. An account whose service is in the old
		// offering but not the new one is reported as affected.
		List listAccountInfo = getAccountsByDeviceID(deviceID);
		OfferingServicesInfo osOld = getOfferingServicesInfo(oldOffering);
		OfferingServicesInfo osNew = getOfferingServicesInfo(newOffering);
		List affectedAccountInfo = filterAccounts(listAccountInfo,
			new IsAffectedRule(osOld, osNew));
		return translateAccountInfoListToDeviceAccountList(affectedAccountInfo);
	}

	/**
	 * This private method will take a list of AccountInfo and return the list
	 * of corresponding DeviceAccount object.
	 * 
	 * @param listAccountInfo
	 *            is a list of AccountInfo objects.
	 * @return a list of DeviceAccount objects.
	 */
	private List translateAccountInfoListToDeviceAccountList(
		List listAccountInfo) {
		List accounts = new ArrayList();
		Iterator it = listAccountInfo.iterator();
		while (it.hasNext()) {
			AccountInfo accountInfo = (AccountInfo) it.next();
			DeviceAccount account = createDeviceAccount(accountInfo);
			accounts.add(account);
		}
		return accounts;
	}

	/**
	 * Returns a new list, so the caller's list is never changed. Accounts keep their original
	 * order.
	 */
	private List filterAccounts(List accounts, AffectedRule affectedRule) {
		ArrayList resultList = new ArrayList();
		Iterator it = accounts.iterator();
		while (it.hasNext()) {
			AccountInfo account = (AccountInfo) it.next();
			String name = account.getServiceName();
			if (affectedRule.apply(name)) {
				resultList.add(account);
			}
		}
		return resultList;
	}

	private DeviceAccount createDeviceAccount(AccountInfo accountInfo) {
		return new DeviceAccount(accountInfo.getDeviceID(), accountInfo
			.getName(), accountInfo.getServiceName(), accountInfo.getUserName(),
			accountInfo.getUserPassword(), accountInfo.getInfo());
	}

	private OfferingInfo getOfferingInfo(String name)
		throws PersistenceException {
		try {
			return om.getOfferingInfo(name);
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	private OfferingServicesInfo getOfferingServicesInfo(String fromOffering)
		throws PersistenceException {
		try {
			return osm.getOfferingServicesInfo(fromOffering);
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	private String getReplacementOffering(String offeringName)
		throws PersistenceException {
		OfferingInfo info = getOfferingInfo(offeringName);
		return info.getReplacementOffering();
	}

	private boolean restrictedOffering(String offeringName)
		throws PersistenceException {
		OfferingInfo info = getOfferingInfo(offeringName);
		return info.isRestricted();
	}

	/**
	 * This method will remove all the accounts that the device has with a
	 * offering.
	 * 
	 * @param offeringName
	 *            is the name of the offering to remove.
	 */
	public void removeOffering(String offeringName) throws PersistenceException {
		// Only accounts whose service has no counterpart in the replacement offering are deleted.
		// Accounts still covered by the replacement are left in place.
		List affectedAccounts = getAffectedAccountsWithOffering(offeringName);
		Iterator it = affectedAccounts.iterator();
		while (it.hasNext()) {
			DeviceAccount account = (DeviceAccount) it.next();
			deleteAccount(account);
		}
	}

	/**
	 * The device's stored accounts are read, changed and written back as a whole. When the device
	 * is left with no accounts, it is disabled through the provisioner.
	 */
	private void deleteAccount(DeviceAccount account)
		throws PersistenceException {
		try {
			String id = account.getDeviceID();
			AccountsInfo accounts = dam.getAccountsInfo(id);
			accounts.removeAccount(account.getName());
			// The record must be saved before the empty check, because a failed save throws and
			// the device must not be disabled unless the save went through.
			dam.replace(accounts);
			if (accounts.getAccounts().size() == 0) {
				FacadeManager.getInstance().getProvisioner().disable(
					new DeviceIdentifier(id));
			}
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	public void offeringChangePending(DeviceIdentifier id, String oldOffering,
		String newOffering) throws Exception {
		// Accounts that the new offering no longer covers are deleted before the offering change
		// takes effect.
		List affectedAccounts = getAccountsAffectedByOfferingChange(
			id.toString(), oldOffering, newOffering);
		Iterator it = affectedAccounts.iterator();
		while (it.hasNext()) {
			DeviceAccount account = (DeviceAccount) it.next();
			deleteAccount(account);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void offeringRemoved(String name, String replacement)
		throws Exception {
		removeOffering(name);
	}

	private boolean restrictedService(String sName) throws PersistenceException {
		ServiceInfo info = getServiceInfo(sName);
		if (info.isRestricted()) {
			return true;
		} else {
			return false;
		}
	}

	private ServiceInfo getServiceInfo(String sName)
		throws PersistenceException {
		try {
			return sm.getServiceInfo(sName);
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * This method will delete all the accounts that have this service.
	 */
	public void removeService(String serviceName) throws PersistenceException {
		List affectedAccountInfo = getAffectedAccountsWithService(serviceName);
		Iterator it = affectedAccountInfo.iterator();
		while (it.hasNext()) {
			DeviceAccount account = (DeviceAccount) it.next();
			deleteAccount(account);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void serviceRemoved(String sName) throws Exception {
		removeService(sName);
	}

	/**
	 * This method returns a list of accounts that are associated with an
	 * offering.
	 * 
	 * @param offeringName
	 *            is the name of the offering.
	 * @return a list of accounts that match the offering.
	 */
	private List getAccountsByOffering(String offeringName)
		throws PersistenceException {
		List offeringAccounts = new ArrayList();
		// Accounts from every device on the offering are appended in device order. A device listed
		// twice would contribute its accounts twice.
		List allDevicesWithOffering = getDevicesByOffering(offeringName);
		Iterator devicesIt = allDevicesWithOffering.iterator();
		while (devicesIt.hasNext()) {
			String deviceID = (String) devicesIt.next();
			List deviceAccounts = getAccountsByDeviceID(deviceID);
			combineLists(offeringAccounts, deviceAccounts);
		}
		return offeringAccounts;
	}

	/**
	 * Appends in place and mutates the first list. The second list is only read.
	 */
	private void combineLists(List listOfAllAccounts, List accounts) {
		Iterator it = accounts.iterator();
		while (it.hasNext()) {
			listOfAllAccounts.add(it.next());
		}
	}

	/**
	 * This method returns a list of the devices that have a given offering.
	 * 
	 * @param offeringName
	 *            is the name of the offering.
	 * @return a list of deviceIDs.
	 */
	public List getDevicesWithOffering(String offeringName)
		throws PersistenceException {
		return getDevicesByOffering(offeringName);
	}

	private List getDevicesByOffering(String offeringName)
		throws PersistenceException {
		try {
			return dim.getDevicesWithOffering(offeringName);
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	private void addDevices(List devicesWithOffering, List accountsForDevice) {
		Iterator it = accountsForDevice.iterator();
		while (it.hasNext()) {
			AccountInfo info = (AccountInfo) it.next();
			String deviceID = info.getDeviceID();
			if (!devicesWithOffering.contains(deviceID)) {
				devicesWithOffering.add(deviceID);
			}
		}
	}

	/**
	 * This method returns a list of the accounts (AccountInfo objects) for a
	 * given device.
	 * 
	 * @param deviceID
	 *            is the identifier of the device.
	 * @return list of AccountInfo objects.
	 */
	private List getAccountsByDeviceID(String deviceID)
		throws PersistenceException {
		try {
			AccountsInfo ainfo = dam.getAccountsInfo(deviceID);
			return ainfo.getAccounts();
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}

	}

	/**
	 * This method returns a list of accounts that have the given service.
	 * 
	 * @param serviceName
	 *            is the name of the service.
	 * @return a list of accounts that have that service.
	 */
	private List getAccountsByService(String serviceName)
		throws PersistenceException {
		try {
			return dam.getAccountsInfoByService(serviceName).getAccounts();
		} catch (CustomAttributesException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * Matches services present in both the removed offering and its replacement.
	 */
	class NotAffectedRule implements AffectedRule {
		private OfferingServicesInfo restricted;
		private OfferingServicesInfo replacement;

		public NotAffectedRule(OfferingServicesInfo restricted,
			OfferingServicesInfo replacement) {
			this.restricted = restricted;
			this.replacement = replacement;
		}

		public boolean apply(String sName) {
			boolean result = restricted.contains(sName)
				&& replacement.contains(sName) ? true : false;
			return result;
		}

	}

	/**
	 * Matches services that the old offering has and the new offering does not.
	 */
	class IsAffectedRule implements AffectedRule {
		private OfferingServicesInfo restricted;
		private OfferingServicesInfo replacement;

		public IsAffectedRule(OfferingServicesInfo restricted,
			OfferingServicesInfo replacement) {
			this.restricted = restricted;
			this.replacement = replacement;
		}

		public boolean apply(String sName) {
			boolean result = restricted.contains(sName)
				&& !replacement.contains(sName) ? true : false;
			return result;
		}

	}

	/**
	 * Matches a single service name, ignoring case. The stored name must not be null.
	 */
	class ServiceAffectsRule implements AffectedRule {
		private String sName;

		public ServiceAffectsRule(String sName) {
			this.sName = sName;
		}

		public boolean apply(String sn) {
			boolean result = sName.equalsIgnoreCase(sn) ? true : false;
			return result;
		}
	}

	/**
	 * Decides from a service name whether an account is selected.
	 */
	interface AffectedRule {
		boolean apply(String sName);
	}

}
