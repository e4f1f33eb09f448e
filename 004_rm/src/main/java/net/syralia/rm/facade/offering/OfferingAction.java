/*
 * Reads and writes the stored info and service list of one offering, keyed by its name, through an
 * OfferingManager and an OfferingServicesManager. Each setter loads the current info, changes one
 * field and saves it back, and each getter loads the info again, so nothing is cached between
 * calls. Every CustomAttributesException from the managers is rethrown as PersistenceException.
 * The Verifiable classes in this package wrap an instance, run their checks against it and then
 * call one of its operations.
 */
package net.syralia.rm.facade.offering;

import java.util.List;

import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.rm.attributes.OfferingInfo;
import net.syralia.rm.attributes.OfferingManager;
import net.syralia.rm.attributes.OfferingServicesInfo;
import net.syralia.rm.attributes.OfferingServicesManager;
import net.syralia.rm.facade.Offering;
import net.syralia.rm.facade.PersistenceException;

/**
 *
 * Manages an offering
 */
public class OfferingAction {
  /**
   * Null when the instance is built from a name alone; only getOffering reads it.
   */
  private Offering offering;
  /**
   * Key for every lookup, save and removal below.
   */
  private String name;
  private OfferingManager om;
  private OfferingServicesManager osm;
  
  public OfferingAction(String name) {
    this(name, null);
  }
  
  /**
   * Takes the name from the offering, so the offering must not be null.
   */
  public OfferingAction(Offering offering) {
    this(offering.getName(), offering);
  }
  
  public OfferingAction(String name, Offering offering) {
    this.offering = offering;
    this.name = name;
    om = new OfferingManager();
    osm = new OfferingServicesManager();
  }
  
  /**
   * Returns the offering name
   *
   * @return the name
   */
  public String getName(){
    return name;
  }
  
  /**
   * Returns the offering
   *
   * @return the offering
   */
  public Offering getOffering(){
    return offering;
  }
  
  private void save(OfferingInfo oi) throws PersistenceException {
    try{
      om.save(oi);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  /**
   * Adds the info object returned for the name; OfferingAdder relies on DuplicateOfferingCheck
   * having ruled out an existing one first.
   */
  public void addOffering() throws PersistenceException {
    try{
      om.add(getOfferingInfo());
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  private void save(OfferingServicesInfo osi) throws PersistenceException {
    try{
      osm.save(osi);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  private void replace(OfferingServicesInfo osi) throws PersistenceException {
    try{
      osm.replace(osi);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  /**
   * Replaces the service list as a whole, choosing save or replace by whether the stored list had
   * entries before the change.
   */
  public void addOfferingServices(List services) throws PersistenceException {
    OfferingServicesInfo osi = getOfferingServicesInfo();
    boolean exists = hasServices(osi);
    osi.setServiceList(services);
    serviceAdded(osi, exists);
  }
  
  public void addService(String serviceName) throws PersistenceException{
    OfferingServicesInfo osi = getOfferingServicesInfo();
    // A service that is already listed is skipped and nothing is written.
    if(osi.contains(serviceName)) return;
    // This must be read before the name is added, because afterwards the list is never empty.
    // Example: with an empty stored list, exists is false, "mail" is added and the list is saved;
    // with ["mail"] stored, adding "news" gives ["mail","news"] and replace is used.
    boolean exists = hasServices(osi);
    osi.addServiceName(serviceName);
    serviceAdded(osi, exists);
  }
  
  private void serviceAdded(OfferingServicesInfo osi, boolean exists)
      throws PersistenceException {
    if(exists){
      replace(osi);
    }
    else{
      save(osi);
    }
  }
  
  /**
   * Stored services count as existing only when the list holds at least one name.
   */
  private boolean hasServices(OfferingServicesInfo osi){
    return (osi.getServiceNames().size()>0);
  }
  
  public void setReplacement(String replacement) throws PersistenceException {
    OfferingInfo oi = getOfferingInfo();
    oi.setReplacementOffering(replacement);
    save(oi);
  }
  
  public String getReplacement() throws PersistenceException {
    return getOfferingInfo().getReplacementOffering();
  }
  
  public void unrestrict() throws PersistenceException {
    OfferingInfo oi = getOfferingInfo();
    oi.unrestrict();
    save(oi);
  }
  
  /**
   * Restricts the offering and records a replacement in one save; OfferingStatusUpdater checks the
   * replacement before calling this.
   */
  public void restrict(String replacement) throws PersistenceException {
    OfferingInfo oi = getOfferingInfo();
    oi.restrict(replacement);
    save(oi);
  }
  
  public void restrict() throws PersistenceException {
    OfferingInfo oi = getOfferingInfo();
    oi.restrict();
    save(oi);
  }
  
  public boolean isRestricted() throws PersistenceException {
    return getOfferingInfo().isRestricted();
  }
  
  public void setFirstTimeMessage(String message) throws PersistenceException {
    OfferingInfo oi = getOfferingInfo();
    oi.setFirstTimeMessage(message);
    save(oi);
  }
  
  public String getFirstTimeMessage() throws PersistenceException {
    return getOfferingInfo().getFirstTimeMessage();
  }
  
  public void setUnregisteredMessage(String message) throws PersistenceException{
    OfferingInfo oi = getOfferingInfo();
    oi.setUnregDeviceMessage(message);
    save(oi);
  }
  
  public String getUnregisteredMessage() throws PersistenceException{
    return getOfferingInfo().getUnregDeviceMessage();
  }
  
  /**
   * Always uses replace, unlike addOfferingServices, which chooses by whether services were
   * already stored.
   */
  public void setServices(List services) throws PersistenceException{
    OfferingServicesInfo osi = getOfferingServicesInfo();
    osi.setServiceList(services);
    replace(osi);
  }
  
  public OfferingServicesInfo getOfferingServicesInfo() throws PersistenceException{
    try {
      return osm.getOfferingServicesInfo(name);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  public OfferingInfo getOfferingInfo() throws PersistenceException{
    try {
      return om.getOfferingInfo(name);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  /**
   * Removes the info first; if that throws, the service list is left in place.
   */
  public void remove() throws PersistenceException {
    try{
      om.removeOfferingInfo(name);
      osm.remove(name);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
}
