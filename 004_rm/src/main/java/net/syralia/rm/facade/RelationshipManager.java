/*
 * Exposes one flat API for managing devices, per-device accounts, services, offerings and stored
 * status messages. It does this by forwarding each call to one of five sub-managers, which are
 * taken from the FacadeManager singleton when the object is built. Most methods are a single
 * delegating call, and their checked exceptions pass through unchanged. verifyService chains two
 * of those calls: it reads a device's offering name, then asks whether that offering permits the
 * service. createDeviceIdString holds the only real logic here: it validates a hex device ID and
 * normalises it to a dashed 35-character form.
 */
package net.syralia.rm.facade;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;

/**
 * RelationshipManager is a facade over the device, message, offering,
 * service and account managers.
 *
 */
public class RelationshipManager
{
 /**
  * These sub-manager references are assigned only in the constructor, so every later call on this
  * object uses the managers that FacadeManager returned at construction time.
  */
 private RelationshipManagerDevice device;
 private RelationshipManagerMessage message;
 private RelationshipManagerOffering offering;
 private RelationshipManagerService service;
 /**
  * The accounts manager answers only the cross-device queries, such as which accounts or devices
  * use an offering. Per-device account operations go through the device manager instead.
  */
 private RelationshipManagerAccounts accounts;

 /**
  * Reads all five sub-managers from the FacadeManager singleton once. Later methods never ask
  * FacadeManager again, except for the installer hook.
  */
 public RelationshipManager ()
   {
    FacadeManager facade_manager = FacadeManager.getInstance ();

    device = facade_manager.getDevice ();
    message = facade_manager.getMessage ();
    offering = facade_manager.getOffering ();
    service = facade_manager.getService ();
    accounts = facade_manager.getAccounts ();
   }

 /**
  * The installer hook is not cached in a field. Both setInstallerHook and getInstallerHook call
  * FacadeManager.getInstance() on each call, so the hook lives in FacadeManager rather than in
  * this object.
  */
 public void setInstallerHook (InstallerHook hook)
   {
    FacadeManager.getInstance ().setInstallerHook (hook);
   }

 public InstallerHook getInstallerHook ()
   {
    return FacadeManager.getInstance ().getInstallerHook ();
   }

 /**
  * The parameter named message shadows the field, so this.message is required to reach the message
  * manager. The same applies to the other message setters below.
  */
 public void setConnectedMessage (String message)
throws PersistenceException
   {
    this.message.setConnectedMessage (message);
   }

 public String getConnectedMessage ()
throws PersistenceException
   {
    return message.getConnectedMessage ();
   }

 public void setUpdatingConfigMessage (String message)
throws PersistenceException
   {
    this.message.setUpdatingConfigMessage (message);
   }

 public String getUpdatingConfigMessage ()
throws PersistenceException
   {
    return message.getUpdatingConfigMessage ();
   }

 public void setNoDialingProfilesErrorMessage (String message)
throws PersistenceException
   {
    this.message.setNoDialingProfilesErrorMessage (message);
   }

 public String getNoDialingProfilesErrorMessage ()
throws PersistenceException
   {
    return message.getNoDialingProfilesErrorMessage ();
   }

 public void setRestrictedMessage (String message)
throws PersistenceException
   {
    this.message.setRestrictedMessage (message);
   }

 public String getRestrictedMessage ()
throws PersistenceException
   {
    return message.getRestrictedMessage ();
   }

 /**
  * The Service parameter shadows the service field, so this.service is needed to reach the service
  * manager. Without it, the call would resolve to Service.addService on the argument.
  */
 public void addService (Service service)
throws MissingParameterException,
       DuplicateServiceException,
       DuplicateReplTargetException,
       MalformedURLException,
       PersistenceException,
       Exception
   {
    this.service.addService (service);
   }

 public void updateServiceInfo (Service service)
throws MissingParameterException,
       UnknownServiceException,
       MalformedURLException,
       PersistenceException,
       Exception
   {
    this.service.updateServiceInfo (service);
   }

 public void removeService (String service_name)
throws MissingParameterException,
       UnknownServiceException,
       NotRestrictedException,
       PersistenceException,
       Exception
   {
    service.removeService (service_name);
   }

 /**
  * Forwards to the service manager's isRestricted, which is a different check from
  * isRestricted(DeviceIdentifier) further down. That one asks the device manager about a device.
  */
 public boolean isServiceRestricted (String service_name)
throws PersistenceException
   {
    return service.isRestricted (service_name);
   }

 public void restrictService (String service_name)
throws MissingParameterException,
       UnknownServiceException,
       PersistenceException,
       Exception
   {
    service.restrictService (service_name);
   }

 public Service getService (String service_name)
throws UnknownServiceException,
       PersistenceException
   {
    return service.getService (service_name);
   }

 public Replication getReplication (String service_name)
throws UnknownServiceException,
       PersistenceException
   {
    return service.getReplication (service_name);
   }

 /**
  * None of the four replication controls declares a checked exception. Any failure the service
  * manager reports from them can therefore only reach the caller as an unchecked exception.
  */
 public void startReplication (String service_name)
   {
    service.startReplication (service_name);
   }

 public void stopReplication (String service_name)
   {
    service.stopReplication (service_name);
   }

 public void resumeReplication (String service_name)
   {
    service.resumeReplication (service_name);
   }

 public void syncReplication (String service_name)
   {
    service.syncReplication (service_name);
   }

 /**
  * Unlike the other replication calls, this one takes a Service object rather than a name. It
  * returns the service manager's boolean unchanged.
  */
 public boolean waitReplication (Service service)
   {
    return this.service.waitReplication (service);
   }

 public void unrestrictService (String service_name)
throws MissingParameterException,
       UnknownServiceException,
       PersistenceException,
       Exception
   {
    service.unrestrictService (service_name);
   }

 /**
  * These listing methods return raw Lists. Their element types, names or objects, are fixed by the
  * service manager, not checked here.
  */
 public List getAllServiceNames ()
throws PersistenceException
   {
    return service.getAllServiceNames ();
   }

 public List getUnrestrictedServiceNames ()
throws PersistenceException
   {
    return service.getUnrestrictedServiceNames ();
   }

 public List getRestrictedServiceNames ()
throws PersistenceException
   {
    return service.getRestrictedServiceNames ();
   }

 public List getAllServices ()
throws PersistenceException
   {
    return service.getAllServices ();
   }

 public List getUnrestrictedServices ()
throws PersistenceException
   {
    return service.getUnrestrictedServices ();
   }

 public List getRestrictedServices ()
throws PersistenceException
   {
    return service.getRestrictedServices ();
   }

 /**
  * Looks up the device's offering name through the device manager, then asks the offering manager
  * whether that offering allows the named service. For example, if the device's offering is
  * "basic" and isAllowed("video", "basic") is false, a ServiceNotAllowedException is thrown. A
  * PersistenceException from either lookup propagates before any decision is made.
  */
 public void verifyService (DeviceIdentifier ident, String service)
throws ServiceNotAllowedException,
       PersistenceException
   {
    // The String parameter named service shadows the field. Here it is only used as a service
    // name, both in the isAllowed lookup and in the exception text.
    if (!isAllowed (service, getDeviceOfferingName (ident)))
        throw new ServiceNotAllowedException (service + " is not allowed for this offering.");
   }

 public void addOffering (String offering_name)
throws MissingParameterException,
       DuplicateOfferingException,
       PersistenceException,
       Exception
   {
    offering.addOffering (offering_name);
   }

 /**
  * The argument order is service name first, then offering name. verifyService relies on this
  * order.
  */
 public boolean isAllowed (String service_name, String offering_name)
throws PersistenceException
   {
    return offering.isAllowed (service_name, offering_name);
   }

 /**
  * This overload creates the offering with an initial raw list of service names. The
  * single-argument form above passes no list.
  */
 public void addOffering (String offering_name, List service_names)
throws MissingParameterException,
       DuplicateOfferingException,
       PersistenceException,
       Exception
   {
    offering.addOffering (offering_name, service_names);
   }

 public void updateOffering (String target_name, List new_names)
throws MissingParameterException,
       UnknownOfferingException,
       PersistenceException,
       Exception
   {
    offering.updateOffering (target_name, new_names);
   }

 /**
  * One restrictOffering overload names a replacement offering and the other does not. Both forward
  * to the matching offering-manager overload and can raise InvalidReplacementException.
  */
 public void restrictOffering (String offering_name, String repl_name)
throws MissingParameterException,
       UnknownOfferingException,
       InvalidReplacementException,
       PersistenceException,
       Exception
   {
    offering.restrictOffering (offering_name, repl_name);
   }

 public void restrictOffering (String offering_name)
throws MissingParameterException,
       UnknownOfferingException,
       InvalidReplacementException,
       PersistenceException,
       Exception
   {
    offering.restrictOffering (offering_name);
   }

 public void unrestrictOffering (String offering_name)
throws MissingParameterException,
       UnknownOfferingException,
       PersistenceException,
       Exception
   {
    offering.unrestrictOffering (offering_name);
   }

 public void setReplacementOffering (String offering_name, String repl_name)
throws UnknownOfferingException,
       PersistenceException,
       Exception
   {
    offering.setReplacementOffering (offering_name, repl_name);
   }

 /**
  * Despite its name, this changes one device's offering through the device manager's
  * replaceOffering, not through the offering manager.
  */
 public void setOffering (DeviceIdentifier ident, String offering_name)
throws UnknownOfferingException,
       PersistenceException,
       Exception
   {
    device.replaceOffering (ident, offering_name);
   }

 public String getReplacementOffering (String offering_name)
throws MissingParameterException,
       UnknownOfferingException,
       PersistenceException,
       Exception
   {
    return offering.getReplacementOffering (offering_name);
   }

 public void setFirstTimeMessage (String offering_name, String message)
throws MissingParameterException,
       UnknownOfferingException,
       RestrictedException,
       PersistenceException,
       Exception
   {
    offering.setFirstTimeMessage (offering_name, message);
   }

 public String getFirstTimeMessage (String offering_name)
throws MissingParameterException,
       UnknownOfferingException,
       PersistenceException,
       Exception
   {
    return offering.getFirstTimeMessage (offering_name);
   }

 public void setUnregisteredMessage (String offering_name, String message)
throws MissingParameterException,
       UnknownOfferingException,
       RestrictedException,
       PersistenceException,
       Exception
   {
    offering.setUnregisteredMessage (offering_name, message);
   }

 public String getUnregisteredMessage (String offering_name)
throws MissingParameterException,
       UnknownOfferingException,
       PersistenceException,
       Exception
   {
    return offering.getUnregisteredMessage (offering_name);
   }

 public void removeOffering (String name)
throws MissingParameterException,
       UnknownOfferingException,
       NotRestrictedException,
       PersistenceException,
       Exception
   {
    offering.removeOffering (name);
   }

 public List getServiceNames (String offering_name)
throws PersistenceException
   {
    return offering.getServiceNames (offering_name);
   }

 public List getUnrestrictedServiceNames (String offering_name)
throws PersistenceException
   {
    return offering.getUnrestrictedServiceNames (offering_name);
   }

 /**
  * Unlike addService(Service), which registers a new service, this overload attaches an existing
  * service name to an offering through the offering manager.
  */
 public void addService (String offering_name, String service_name)
throws MissingParameterException,
       UnknownOfferingException,
       PersistenceException,
       Exception
   {
    offering.addService (offering_name, service_name);
   }

 public boolean isOfferingRestricted (String offering_name)
throws MissingParameterException,
       UnknownOfferingException,
       PersistenceException,
       Exception
   {
    return offering.isOfferingRestricted (offering_name);
   }

 public List getAllOfferingNames ()
throws PersistenceException
   {
    return offering.getAllOfferingNames ();
   }

 public List getUnrestrictedOfferingNames ()
throws PersistenceException
   {
    return offering.getUnrestrictedOfferingNames ();
   }

 public List getRestrictedOfferingNames ()
throws PersistenceException
   {
    return offering.getRestrictedOfferingNames ();
   }

 public List getAllOfferings ()
throws PersistenceException
   {
    return offering.getAllOfferings ();
   }

 public List getUnrestrictedOfferings ()
throws PersistenceException
   {
    return offering.getUnrestrictedOfferings ();
   }

 public List getRestrictedOfferings ()
throws PersistenceException
   {
    return offering.getRestrictedOfferings();
   }

 /**
  * Reverse lookups, such as which devices or accounts are affected by a service or offering, all
  * go to the accounts manager.
  */
 public List getDevicesWithOffering (String offering_name)
throws PersistenceException
   {
    return accounts.getDevicesWithOffering (offering_name);
   }

 public List getAffectedAccountsWithService (String service_name)
throws PersistenceException
   {
    return accounts.getAffectedAccountsWithService (service_name);
   }

 public List getAffectedAccountsWithOffering (String offering_name)
throws PersistenceException
   {
    return accounts.getAffectedAccountsWithOffering (offering_name);
   }

 public List getUnaffectedAccountsWithOffering (String offering_name)
throws PersistenceException
   {
    return accounts.getUnaffectedAccountsWithOffering (offering_name);
   }

 /**
  * Accounts belonging to a single device are fetched through the device manager, not the accounts
  * manager.
  */
 public List getAccounts (DeviceIdentifier ident)
throws PersistenceException
   {
    return device.getAccounts (ident);
   }

 public DeviceAccount getAccountInfo (DeviceIdentifier ident, String account_name)
throws UnknownAccountException,
       PersistenceException
   {
    return device.getAccountInfo (ident, account_name);
   }

 public void addNewDevice (DeviceTypeInfo type_info, DeviceIdentifier ident, String offering_name)
throws UnknownOfferingException,
       DuplicateDeviceException,
       RestrictedException,
       PersistenceException,
       Exception
   {
    device.addNewDevice (type_info, ident, offering_name);
   }

 /**
  * Adds devices starting at ident and covering range identifiers. What counts as consecutive is
  * decided by the device manager.
  */
 public void addDevicesByRange (DeviceTypeInfo type_info, DeviceIdentifier ident, String offering_name, int range)
throws UnknownOfferingException,
       DuplicateDeviceException,
       PersistenceException,
       Exception
   {
    device.addDevicesByRange (type_info, ident, offering_name, range);
   }

 /**
  * This is the only add method that declares AddDeviceHookException, so any hook set through
  * setAddDeviceHook surfaces its failures here.
  */
 public void addDevices (DeviceSetInfo device_set_info, boolean restricted)
throws UnknownOfferingException,
       DuplicateDeviceException,
       AddDeviceHookException,
       PersistenceException,
       Exception
   {
    device.addDevices (device_set_info, restricted);
   }

 public void deleteDevicesByRange (DeviceIdentifier ident, int range)
throws PersistenceException
   {
    device.deleteDevicesByRange (ident, range);
   }

 public void addDevicesByList (DeviceTypeInfo type_info, String offering_name, List idents)
throws UnknownOfferingException,
       DuplicateDeviceException,
       PersistenceException,
       Exception
   {
    device.addDevicesByList (type_info, offering_name, idents);
   }

 /**
  * The pack stream is handed straight to the device manager. This method neither reads nor closes
  * it.
  */
 public void addDevicesByPackFile (InputStream pack_file)
throws UnknownOfferingException,
       DuplicateDeviceException,
       PersistenceException,
       Exception
   {
    device.addDevicesByPackFile (pack_file);
   }

 /**
  * getDeviceStatus and getDeviceType declare no checked exceptions, unlike getDeviceOfferingName
  * below.
  */
 public String getDeviceStatus (DeviceIdentifier ident)
   {
    return device.getDeviceStatus (ident);
   }

 public String getDeviceType (DeviceIdentifier ident)
   {
    return device.getDeviceType (ident);
   }

 public String getDeviceOfferingName (DeviceIdentifier ident)
throws PersistenceException
   {
    return device.getDeviceOfferingName (ident);
   }

 /**
  * Registers a device along with a list of accounts. The overload below registers the device with
  * no account list.
  */
 public void registerDevice (DeviceIdentifier ident, List accounts)
throws RestrictedException,
       UnknownDeviceException,
       PersistenceException,
       Exception
   {
    device.registerDevice (ident, accounts);
   }

 public void registerDevice (DeviceIdentifier ident)
throws RestrictedException,
       UnknownDeviceException,
       PersistenceException,
       Exception
   {
    device.registerDevice (ident);
   }

 public Service getDefaultService (DeviceIdentifier ident)
throws PersistenceException,
       UnknownServiceException
   {
    return device.getDefaultService (ident);
   }

 public void setLastKnownAddress (DeviceIdentifier device_ident, String address)
throws UnknownDeviceException,
       PersistenceException
   {
    device.setLastKnownAddress (device_ident, address);
   }

 public String getLastKnownAddress (DeviceIdentifier device_ident)
throws UnknownDeviceException,
       PersistenceException
   {
    return device.getLastKnownAddress (device_ident);
   }

 public void setHostName (DeviceIdentifier device_ident, String hostname)
throws UnknownDeviceException,
       PersistenceException
   {
    device.setHostName (device_ident, hostname);
   }

 public String getHostName (DeviceIdentifier device_ident)
throws UnknownDeviceException,
       PersistenceException
   {
    return device.getHostName (device_ident);
   }

 /**
  * The add-device and register hooks are stored on the device manager, whereas the installer hook
  * is stored on FacadeManager.
  */
 public void setAddDeviceHook (AddDeviceHook add_device_hook)
   {
    device.setAddDeviceHook (add_device_hook);
   }

 public void setRegisterHook (RegisterHook register_hook)
   {
    device.setRegisterHook (register_hook);
   }

 /**
  * Registers range devices starting at ident, giving each one the same accounts list.
  */
 public void registerDevicesByRange (DeviceIdentifier ident, int range, List accounts)
throws RestrictedException,
       UnknownDeviceException,
       PersistenceException,
       Exception
   {
    device.registerDevicesByRange (ident, range, accounts);
   }

 public boolean welcomeDisplayed (DeviceIdentifier ident)
throws PersistenceException
   {
    return device.welcomeDisplayed (ident);
   }

 public void setWelcomeDisplayed (DeviceIdentifier ident, boolean flag)
throws PersistenceException
   {
    device.setWelcomeDisplayed (ident, flag);
   }

 public void updateAccounts (DeviceIdentifier ident, List accounts)
throws UnregisteredDeviceException,
       PersistenceException,
       UnknownDeviceException
   {
    device.updateAccounts (ident, accounts);
   }

 public void deleteAccount (DeviceIdentifier ident, String account_name)
throws PersistenceException
   {
    device.deleteAccount (ident, account_name);
   }

 public void updateAccount (DeviceAccount account)
throws PersistenceException
   {
    device.updateAccount (account);
   }

 public void addAccount (DeviceAccount account)
throws RestrictedException,
       PersistenceException
   {
    device.addAccount (account);
   }

 public boolean accountExists (DeviceAccount account)
   {
    return device.accountExists (account);
   }

 public void deleteDevice (DeviceIdentifier ident)
throws PersistenceException
   {
    device.deleteDevice (ident);
   }

 /**
  * Updates idents_to_update devices starting at first_ident. The restrict and unrestrict range
  * methods below take the same start-plus-count form.
  */
 public void setDeviceTypeByRange (DeviceIdentifier first_ident, int idents_to_update, String device_type_name)
throws PersistenceException,
       UnknownDeviceException
   {
    device.setDeviceTypeByRange (first_ident, idents_to_update, device_type_name);
   }

 public void restrictDevicesByRange (DeviceIdentifier first_ident, int idents_to_process)
throws PersistenceException,
       UnknownDeviceException
   {
    device.restrictDevicesByRange (first_ident, idents_to_process);
   }

 public void unrestrictDevicesByRange (DeviceIdentifier first_ident, int idents_to_process)
throws PersistenceException,
       UnknownDeviceException
   {
    device.unrestrictDevicesByRange (first_ident, idents_to_process);
   }

 public Collection getDeviceTypeNames ()
throws PersistenceException
   {
    return device.getDeviceTypeNames ();
   }

 public void addDeviceType (String device_type_name)
throws PersistenceException
   {
    device.addDeviceType (device_type_name);
   }

 /**
  * These status predicates declare no checked exceptions. They answer directly from the device
  * manager's result.
  */
 public boolean isEnabled (DeviceIdentifier ident)
   {
    return device.isEnabled (ident);
   }

 public boolean isProvisioned (DeviceIdentifier ident)
   {
    return device.isProvisioned (ident);
   }

 public boolean isRegistered (DeviceIdentifier ident)
   {
    return device.isRegistered (ident);
   }

 public boolean isRestricted (DeviceIdentifier ident)
   {
    return device.isRestricted (ident);
   }

 public void unregisterDevice (DeviceIdentifier ident)
throws PersistenceException,
       UnknownDeviceException
   {
    device.unregisterDevice (ident);
   }

 /**
  * Builds a new DeviceIdentifier from the string on every call, without consulting any
  * sub-manager.
  */
 public DeviceIdentifier getDID (String did_string)
   {
    return new DeviceIdentifier (did_string);
   }

 /**
  * Checks that every character is a hex digit and places dashes after each group of eight. It then
  * widens a two-group ID to four groups with a constant prefix. The result must be exactly 35
  * characters: four 8-digit groups and three dashes.
  */
 public String createDeviceIdString (String device_id)
throws IllegalArgumentException
   {
    // The buffer grows as dashes are inserted. A null device_id fails in the StringBuffer
    // constructor, and an empty string fails at charAt(0) with StringIndexOutOfBoundsException.
    StringBuffer id_buffer = new StringBuffer (device_id);
    // idx indexes the growing buffer. pos is the 1-based position in the caller's original string
    // and is used only in the error message.
    int idx = 0;
    int pos = 1;
    char c;

    // check for valid chars and put in dashes
    do
      {
       // Character.digit returns -1 for anything that is not a hex digit. A dash anywhere other
       // than a group slot is therefore rejected with the position it had in the input.
       if ((Character.digit (c = id_buffer.charAt (idx), 16)) < 0
        || (Character.digit (c, 16)) > 15)
          throw new IllegalArgumentException ("Invalid character at digit " + pos);
       idx++;
       // Stops once the last character is checked, so no dash is ever appended at the very end.
       // For example, "12345678" breaks here at idx 8 and stays 8 characters long.
       if (idx >= id_buffer.length ())
           break;
       pos++;
       // Buffer indexes 8, 17 and 26 are where the three dashes sit in the final 8-8-8-8 layout.
       // Each earlier dash shifts the next slot by nine.
       if ((idx + 1) % 9 == 0) // idx 8, 17, 26
         {
          if ((c = id_buffer.charAt (idx)) != '-')
            {
             // Inserting shifts the rest of the buffer right by one. pos is not advanced because
             // this dash was never in the caller's string.
             id_buffer.insert (idx, '-');
            }
          else
            {
             // An existing dash in the right slot is kept, and pos counts it so later error
             // positions still match the input.
             pos++;
            }
          // Steps past the dash so the next iteration checks the following hex digit, not the dash
          // itself.
          idx++;
         }
      }
    while (idx < id_buffer.length ());

    // if 17 chars, insert the constant ID string prefix
    if (id_buffer.length () == 17)
        id_buffer.insert (0, "00000000-00000000-");

    // check for too long
    if (id_buffer.length () > 35)
        throw new IllegalArgumentException ("Too many characters");

    // check for too short
    if (id_buffer.length () < 35)
        throw new IllegalArgumentException ("Too few characters");

    // Reaching this line means the buffer is exactly 35 characters. For example, 16 digits gain a
    // dash at index 8 to make 17 characters, and the 18-character prefix then brings the total to
    // 35. Thirty-two digits gain dashes at 8, 17 and 26 to make 35. Thirty-three digits would
    // reach 36 and be rejected as too many. Invalid characters are reported before either length
    // error.
    return id_buffer.toString ();
   }
 }
