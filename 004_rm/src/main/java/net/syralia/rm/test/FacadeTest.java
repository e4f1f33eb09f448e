/*
 * Drives a RelationshipManager through a fixed script of calls covering device types, services,
 * offerings, device provisioning and registration, restriction, removal and deletion, and records
 * progress through a TestProcessor. test() runs the sub-tests in a set order, and later steps rely
 * on state that earlier ones left in the same facade. The offerings used by provisionTest come
 * from offeringTest, and the devices registered in registerTest come from provisionTest. Any
 * exception, including a FacadeTestException for an unmet expectation, ends the run at test()'s
 * catch, where only its message is kept. results() prints whatever the processor buffered; with
 * the quiet processor that is the start line, the end line and any such message.
 */
package net.syralia.rm.test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;
import net.syralia.rm.facade.UnknownOfferingException;
import net.syralia.rm.facade.UnknownServiceException;
import net.syralia.rm.facade.UnregisteredDeviceException;

public class FacadeTest {
	
	/**
	 * Device type name that basicTest registers and that getDeviceTypeInfo wraps for every new
	 * device.
	 */
	private static final String DEV_TYPE = "ConnectCam";
	private static final String DEV_ARCH = "pw";
	private static final String APP = "Image Upload";
	
	/**
	 * Device ID strings made of four dash-separated groups of eight digits. The last group ends
	 * with the digits in the constant's name, so d10 ends in "00000010". getDID wraps them into
	 * DeviceIdentifier.
	 */
	private static final String d1 ="00000000-00000000-00000000-00000001";
	private static final String d2 ="00000000-00000000-00000000-00000002";
	private static final String d3 ="00000000-00000000-00000000-00000003";
	private static final String d4 ="00000000-00000000-00000000-00000004";
	private static final String d5 ="00000000-00000000-00000000-00000005";
	private static final String d6 ="00000000-00000000-00000000-00000006";
	private static final String d7 ="00000000-00000000-00000000-00000007";
	private static final String d8 ="00000000-00000000-00000000-00000008";
	private static final String d9 ="00000000-00000000-00000000-00000009";
	private static final String d10 ="00000000-00000000-00000000-00000010";
	private static final String d11 ="00000000-00000000-00000000-00000011";
	private static final String d12 ="00000000-00000000-00000000-00000012";
	private static final String d13 ="00000000-00000000-00000000-00000013";
	private static final String d14 ="00000000-00000000-00000000-00000014";
	private static final String d15 ="00000000-00000000-00000000-00000015";
	private static final String d16 ="00000000-00000000-00000000-00000016";
	
	/**
	 * Never passed to addNewDevice, so registerTest uses it as a device the facade should not
	 * know.
	 */
	private static final String d50 ="00000000-00000000-00000000-00000050";

	/**
	 * Service names: PROV_1 through PROV_8 are added in serviceTest, while PROV_9 appears only in
	 * the illegal-service attempt with a null address and host.
	 */
	private static final String PROV_1 = "Provider 1";
	private static final String PROV_2 = "Provider 2";
	private static final String PROV_3 = "Provider 3";
	private static final String PROV_4 = "Provider 4";
	private static final String PROV_5 = "Provider 5";
	private static final String PROV_6 = "Provider 6";
	private static final String PROV_7 = "Provider 7";
	private static final String PROV_8 = "Provider 8";
	private static final String PROV_9 = "Provider 9";
	
	/**
	 * Third Service argument, one per provider. HOST_4 is empty, so Provider 4 is added with an
	 * empty host and no handler around the call.
	 */
	private static final String HOST_1 = "en://localhost/ConnectCam/";
	private static final String HOST_2 = "en://localhost/ConnectCam/";
	private static final String HOST_3 = "en://localhost/ConnectCam/";
	private static final String HOST_4 = "";
	private static final String HOST_5 = "en://localhost/ConnectCam/";
	private static final String HOST_6 = "en://localhost/ConnectCam/";
	private static final String HOST_7 = "en://localhost/ConnectCam/";
	private static final String HOST_8 = "en://localhost/ConnectCam/";
	private static final String HOST_9 = "en://localhost/ConnectCam/";
	
	/**
	 * Base of each service's fourth argument. serviceTest appends the provider number, so PROV_3
	 * gets "...APIHandler3", while addIllegalService passes it unsuffixed.
	 */
	private static final String REPL_T = "https://www.host1.example:8443/SDA/Servlet/APIHandler";
	
	/**
	 * Second Service argument, one per provider. IP_5 is empty, so Provider 5 is added with an
	 * empty address.
	 */
	private static final String IP_1 = "en://192.168.100.191/ConnectCam/";
	private static final String IP_2 = "en://192.168.100.192/ConnectCam/";
	private static final String IP_3 = "en://192.168.100.193/ConnectCam/";
	private static final String IP_4 = "en://192.168.100.194/ConnectCam/";
	private static final String IP_5 = "";
	private static final String IP_6 = "en://192.168.100.196/ConnectCam/";
	private static final String IP_7 = "en://192.168.100.197/ConnectCam/";
	private static final String IP_8 = "en://192.168.100.198/ConnectCam/";
	private static final String IP_9 = "en://192.168.100.199/ConnectCam/";
	
	/**
	 * Each of these has a part that is not a valid dotted-quad octet: 1683000 and 999 exceed 255,
	 * and A00 is not numeric.
	 */
	private static final String XP_1 = "en://192.1683000.255/ConnectCam/";
	private static final String XP_2 = "en://192.168.A00.255/ConnectCam/";
	private static final String XP_3 = "en://192.168.000.999/ConnectCam/";
	
	/**
	 * Absolute Windows paths to CSV pack files fed to addDevicesByPackFile; provisionTest skips
	 * either one if it cannot be opened.
	 */
	static private final String DEV_PACK_RANGE = "F:\\src\\pluto\\relmanager\\java\\net\\embr\\rm\\test\\devicerange.csv";
	static private final String DEV_PACK_LIST  = "F:\\src\\pluto\\relmanager\\java\\net\\embr\\rm\\test\\devicelist.csv";

	/**
	 * Checked exception marking an expectation the facade did not meet. Having its own type lets
	 * addIllegalService rethrow it instead of mistaking it for the expected rejection, and its
	 * message is what test() records.
	 */
	static class FacadeTestException extends Exception {
		
		private final FacadeTest owner;
		
		public FacadeTestException(FacadeTest t, String msg)
		{
			super(msg);
			owner = t;
		}
		
	}

	/**
	 * One facade shared by every sub-test, so each step sees the services, offerings and devices
	 * that earlier steps left behind.
	 */
	private RelationshipManager facade;
	/**
	 * Output sink; the QuietTestProcessor chosen below keeps only quiet() text, so every append()
	 * detail is dropped.
	 */
	private TestProcessor test;

	public FacadeTest()
	{
		facade = new RelationshipManager();
		
		test = new QuietTestProcessor();
		
		// Called once, before any text is written; for VerboseTestProcessor this writes the
		// opening line of dashes.
		test.initialize();
	}

	public void results()
	{
		// Relies on the processor's toString, which returns its buffered lines.
		System.out.println(test);
	}
	
	public void test()
	{
		test.quiet("Starting FacadeTest");
		try {
			// Order matters because each step builds on the facade state left by the ones before
			// it; the first exception skips all remaining steps.
			basicTest();
					
			serviceTest();
			offeringTest();
			provisionTest();
			registerTest();
			restrictServiceTest();
			removeServiceTest();			
			restrictedOfferingTest();
			deleteDeviceTest();
		}
		catch (Exception e) 
		{
			// getMessage can be null for some exceptions, in which case StringBuffer.append writes
			// the text "null".
			test.quiet(e.getMessage());
		}
		test.quiet("FacadeTest done");
	}
	
	private void basicTest() throws Exception
	{
		java.util.Collection deviceTypeNames = facade.getDeviceTypeNames();
		test.append("Device Types: " + deviceTypeNames);
		// Adds the type only when it is absent, so a facade that already knows ConnectCam is left
		// unchanged; the first lookup above is only logged.
		if( !facade.getDeviceTypeNames().contains(DEV_TYPE) ) {
			facade.addDeviceType(DEV_TYPE);
			test.append("Added " + DEV_TYPE);
		}
	}
	
	private void serviceTest() throws Exception
	{
		test.append("Add service test");
		// None of these calls is guarded, so if addService rejects Provider 4's empty host or
		// Provider 5's empty IP, the whole run stops before offeringTest.
		facade.addService( new Service(PROV_1, IP_1, HOST_1, REPL_T + "1"));
		facade.addService( new Service(PROV_2, IP_2, HOST_2, REPL_T + "2"));
		facade.addService( new Service(PROV_3, IP_3, HOST_3, REPL_T + "3"));
		facade.addService( new Service(PROV_4, IP_4, HOST_4, REPL_T + "4"));
		facade.addService( new Service(PROV_5, IP_5, HOST_5, REPL_T + "5"));
		facade.addService( new Service(PROV_6, IP_6, HOST_6, REPL_T + "6"));
		facade.addService( new Service(PROV_7, IP_7, HOST_7, REPL_T + "7"));
		facade.addService( new Service(PROV_8, IP_8, HOST_8, REPL_T + "8"));
		
		// Results are discarded; each lookup only checks that the name resolves, since an unknown
		// name is expected to raise UnknownServiceException, as requestNonExistingService checks.
		facade.getService(PROV_1);
		facade.getService(PROV_2);
		facade.getService(PROV_3);
		facade.getService(PROV_4);
		facade.getService(PROV_5);
		facade.getService(PROV_6);
		facade.getService(PROV_7);
		facade.getService(PROV_8);
		
		requestNonExistingService();
		
		// Invalid IP, host should cause exception
		addIllegalService(null, null, null);

		// Invalid IP, host should cause exception
		addIllegalService(PROV_9, null, null);
	}
	
	private void requestNonExistingService() throws Exception
	{
		try{
			facade.getService("Non-existing Service");
			// Reached only if getService returns; because only UnknownServiceException is caught,
			// this failure escapes to test().
			throw new FacadeTestException(this, "Expected exception not thrown. requesting a non-existing Service");			
		}
		catch( UnknownServiceException e )
		{
			test.append("Correctly thrown on request  for non-existent Service");
		}		
	}
	
	private void addIllegalService(String serviceName, String ip, String hostPort) throws Exception
	{
		try {
			// Any exception from the Service constructor or from addService counts as the expected
			// rejection.
			facade.addService(new Service(serviceName, ip, hostPort, REPL_T));
			throw new FacadeTestException(this, "Expected exception not thrown. ip: " + ip + ", host: " + hostPort);
		}
		catch (FacadeTestException e) 
		{
			// Rethrown because the catch (Exception) below would otherwise swallow the failure
			// raised in the try block and log it as a success.
			throw e;
		}
		catch (Exception e) 
		{
			test.append("Correctly thrown on illegal input:  ip: " + ip + ", host: " + hostPort);
		}
	}
	
	/**
	 * Looks up each named service and logs it; a name the facade cannot resolve stops the run with
	 * that exception.
	 */
	private void showServices(List serviceNames) throws Exception
	{
		Iterator i = serviceNames.iterator();
		while( i.hasNext() ) {
			String name = (String)i.next();
			test.append(name + " info: ");
			Service service = facade.getService(name);
			test.append(service.toString());
		}
	}
	
	private void restrictServiceTest() throws Exception
	{
		// Provider 1 and Provider 3 are restricted here; verifyRestricted then throws
		// FacadeTestException if the facade did not record either one.
		facade.restrictService(PROV_1);
		facade.restrictService(PROV_3);
		
		test.append("All Services: ");
		showServices(facade.getAllServiceNames());
		
		verifyRestricted(PROV_1);
		verifyRestricted(PROV_3);
				
		test.append("Restricted Services");
		List restrictedServices = facade.getRestrictedServiceNames();
		showServices(restrictedServices);		
	}
		
	private void verifyRestricted(String serviceName) throws Exception
	{
		if( !facade.isServiceRestricted(serviceName) ) {
			throw new FacadeTestException(this, "Expected " + serviceName + " to be restricted");			
		}		
	}
		
	private void removeServiceTest() throws Exception
	{
		try {
			// Provider 2 was not restricted; only the logged note differs, and the run continues
			// either way.
			facade.removeService(PROV_2);
			test.append("No exception thrown on removal of an unrestricted service");
		}
		catch (FacadeTestException e) {
			test.append("Correctly thrown on removal of an unrestricted service");
		}
		
		test.append("All Services:");
		showServices( facade.getAllServiceNames() );
				
		test.append("Unrestricted Services: ");
		showServices( facade.getUnrestrictedServiceNames() );
		
		// Queried before removal: registerTest gave Provider 1 accounts to d2, d3 and d4.
		test.append("List of accounts affected by Provider 1");
		showAccounts( facade.getAffectedAccountsWithService("Provider 1") );
		
		facade.removeService("Provider 1");
		
		test.append("Remaining Service: " );
		showServices(facade.getAllServiceNames());
	}
	
	/**
	 * Prints the three global messages, replaces each one, and prints them again so the before and
	 * after values sit together. showMessages labels both passes "Default".
	 */
	private void messagesTest() throws Exception
	{
		test.append("Check default messages...");		
		showMessages();
		
		facade.setConnectedMessage("New connected message");
		facade.setNoDialingProfilesErrorMessage("New NDP message");
		facade.setUpdatingConfigMessage("New config message");
		
		showMessages();
	}
	
	private void showMessages() throws Exception
	{
		test.append("Default connected: " + facade.getConnectedMessage());
		test.append("Default no DP's: " + facade.getNoDialingProfilesErrorMessage());
		test.append("Default config: " + facade.getUpdatingConfigMessage());
	}
		
	private void offeringTest() throws Exception
	{
		try {
			// No offering named Brand Q has been added at this point, so UnknownOfferingException
			// is expected. Otherwise only a note is logged and the run continues.
			facade.addService("Brand Q", "P1");
			test.append("No exception thrown on attempt to add a Service to a nonexistent Offering");			
		}
		catch (UnknownOfferingException e) {
			test.append("Correctly thrown on attempt to add a service to a nonexistent Offering");
		}
				
		facade.addOffering("Brand A");
		facade.addOffering("Brand B");
		facade.addOffering("Brand C");
		facade.addOffering("Brand D");
		
		// Needs at least four unrestricted names; with fewer, get throws IndexOutOfBoundsException
		// and ends the run. p1 to p4 follow whatever order the facade returns.
		List serviceNames = facade.getUnrestrictedServiceNames();		
		String p1 = (String)serviceNames.get(0);
		String p2 = (String)serviceNames.get(1);
		String p3 = (String)serviceNames.get(2);
		String p4 = (String)serviceNames.get(3);
				
		test.append("Offering test, show services");
		showServices(serviceNames);
		
		test.append("p1: " + p1);
		test.append("p2: " + p2);
		test.append("p3: " + p3);
		test.append("p4: " + p4);

		// Brand A gets all four services, while Brand B, Brand C and Brand D each get one (p2, p3
		// and p4), which they share with Brand A.
		facade.addService("Brand A", p1);
		facade.addService("Brand A", p2);
		facade.addService("Brand A", p3);
		facade.addService("Brand A", p4);
		
		facade.addService("Brand B", p2);
		facade.addService("Brand C", p3);
		facade.addService("Brand D", p4);
		
		// W through Z receive the whole unrestricted list in one call instead of one addService
		// call per service.
		facade.addOffering("Brand W", serviceNames);
		facade.addOffering("Brand X", serviceNames);
		facade.addOffering("Brand Y", serviceNames);
		facade.addOffering("Brand Z", serviceNames);
				
		// Provider 4 was added in serviceTest and is likely already in the list given above;
		// Provider 10 was never created as a Service. Neither call is guarded, so an exception
		// here ends the run.
		facade.addService("Brand X", "Provider 4");
		facade.addService("Brand X", "Provider 10");
		
		// First-time and unregistered messages are per offering; each is set on Brand X and read
		// straight back.
		facade.setFirstTimeMessage("Brand X", "Welcome to Brand X");		
		test.append("First time message for Brand X = " + facade.getFirstTimeMessage("Brand X"));		
		
		facade.setUnregisteredMessage("Brand X", "Unreg device message");
		test.append("Unreg device message for Brand X = " + facade.getUnregisteredMessage("Brand X"));		
		
		test.append("All offerings");
		List offeringNames = facade.getAllOfferingNames();
		showOfferings(offeringNames);
		
		test.append("Restricted offerings");
		offeringNames = facade.getRestrictedOfferingNames();
		showOfferings(offeringNames);

		test.append("Unrestricted offerings");
		offeringNames = facade.getUnrestrictedOfferingNames();
		showOfferings(offeringNames);

		showServices("Brand A");		
		showServices("Brand B");		
		showServices("Brand C");		
		showServices("Brand D"); 
		showServices("Brand W");
		showServices("Brand X");
		showServices("Brand Y");
		showServices("Brand Z");
	}
	
	/**
	 * Logs each offering's restricted flag as reported by the facade at the time of the call.
	 */
	private void showOfferings(List offeringNames) throws Exception
	{
		Iterator i = offeringNames.iterator();
		while( i.hasNext() ) {
			String name = (String)i.next();
			
			boolean restricted = facade.isOfferingRestricted(name);
			test.append("Offering: " + name + " restricted? " + restricted);
		}
	}
	
	private DeviceTypeInfo getDeviceTypeInfo()
	{
		// A fresh DeviceTypeInfo is built for each device rather than shared.
		return new DeviceTypeInfo(DEV_TYPE);
	}
		
	private void restrictedOfferingTest() throws Exception
	{
		// Brand E and Brand F share P-E1 and P-EF, while P-E2 is listed only by Brand E and P-F1
		// only by Brand F. None of these names were created by serviceTest.
		facade.addOffering("Brand E");
		facade.addService("Brand E", "P-E1");
		facade.addService("Brand E", "P-E2");
		facade.addService("Brand E", "P-EF");
		
		facade.addOffering("Brand F");
		facade.addService("Brand F", "P-E1");
		facade.addService("Brand F", "P-F1");
		facade.addService("Brand F", "P-EF");
		
		// Both d9 and d8 go into Brand E, but d8's accounts name P-F1, which only Brand F lists,
		// alongside P-E2 and P-EF.
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d9), "Brand E");
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d8), "Brand E");
		
		ArrayList accounts = new ArrayList();
		// This DeviceAccount form takes the raw id string and five arguments, unlike
		// registerTest's six-argument form with a DeviceIdentifier.
		accounts.add(new DeviceAccount(d9, "Account 20-1", "P-E1", "User 1", "u1p1"));
		accounts.add(new DeviceAccount(d9, "Account 20-2", "P-E2", "User 1", "u1p2"));
		accounts.add(new DeviceAccount(d9, "Account 20-3", "P-EF", "User 1", "u1p3"));
		facade.registerDevice(getDID(d9), accounts);
		
		accounts = new ArrayList();
		accounts.add(new DeviceAccount(d8, "Account 21-1", "P-F1", "User 2", "u2p1"));
		accounts.add(new DeviceAccount(d8, "Account 21-2", "P-E2", "User 2", "u2p2"));
		accounts.add(new DeviceAccount(d8, "Account 21-3", "P-EF", "User 2", "u2p3"));
		facade.registerDevice(getDID(d8), accounts);
		
		// Brand E is restricted, with Brand F as the second argument, before asking which of Brand
		// E's accounts are affected and which are not.
		facade.restrictOffering("Brand E", "Brand F");
				
		List list = facade.getAffectedAccountsWithOffering("Brand E");
		test.append("List of accounts affected by removal of Brand E: " + list.size());
		showAccounts(list);
		
		list = facade.getUnaffectedAccountsWithOffering("Brand E");
		test.append("List of accounts not affected by removal of Brand E: " + list.size());
		showAccounts(list);
				
		// Brand Y is restricted with Brand Z before removeOffering; the listings after it show
		// what remains and how each offering is flagged.
		facade.restrictOffering("Brand Y", "Brand Z");
		
		facade.removeOffering("Brand Y");
		
		test.append("All offerings");
		List offeringNames = facade.getAllOfferingNames();
		showOfferings(offeringNames);
		
		test.append("Restricted offerings");
		offeringNames = facade.getRestrictedOfferingNames();
		showOfferings(offeringNames);

		test.append("Unrestricted offerings");
		offeringNames = facade.getUnrestrictedOfferingNames();
		showOfferings(offeringNames);
	}
	
	/**
	 * Expects DeviceAccount elements; any other element type fails the cast with
	 * ClassCastException.
	 */
	private void showAccounts(List accounts)
	{
		Iterator i = accounts.iterator();
		while( i.hasNext() ) {
			DeviceAccount account = (DeviceAccount)i.next();
			test.append(account.toString());			
		}		
	}
	
	/**
	 * Lists only the service names the facade returns for an offering, without looking up each
	 * Service.
	 */
	private void showServices(String brandName) throws Exception
	{
		test.append("Services for: " + brandName);
		Iterator i = facade.getServiceNames(brandName).iterator();
		while (i.hasNext()) {
			String name = (String)i.next();
			test.append("Service: " + name);
		}
	}
	
	private void provisionTest() throws Exception
	{
		// Devices d7 and d6 go to Brand X, d5 to Brand Z, d4 to Brand D, d3 to Brand C, d2 to
		// Brand A and d1 to Brand B. All of these offerings come from offeringTest, which must
		// have run first.
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d7), "Brand X");
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d6), "Brand X");
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d5), "Brand Z");
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d4), "Brand D");
		
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d3), "Brand C");
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d2), "Brand A");
		facade.addNewDevice(getDeviceTypeInfo(), getDID(d1), "Brand B");
		
		// Reads each device's offering back so it can be compared with the one it was added under.
		showOffering(d7);
		showOffering(d6);
		showOffering(d5);
		showOffering(d4);
		showOffering(d3);
		showOffering(d2);
		showOffering(d1);		
		showOffering();
		
		// A missing pack file is skipped
		try {
			// Only the FileNotFoundException from opening the file is ignored; an exception from
			// addDevicesByPackFile still ends the run.
			FileInputStream stream = new FileInputStream(DEV_PACK_RANGE);
			facade.addDevicesByPackFile(stream);
		} catch (FileNotFoundException e) {
		} 
		
		try {
			FileInputStream stream = new FileInputStream(DEV_PACK_LIST);
			facade.addDevicesByPackFile(stream);
		} catch (FileNotFoundException e) {
		} 
	}
	
	private void showOffering(String deviceId) throws Exception
	{
		DeviceIdentifier deviceIdentifier = getDID(deviceId);
		String brandName = facade.getDeviceOfferingName(deviceIdentifier);
		test.append("Device " + deviceId + " is Offering " + brandName);
	}
	
	private void showOffering() throws Exception
	{
		List offeringNames = facade.getAllOfferingNames();
		test.append("The following " + offeringNames.size() + " offerings are defined: ");
		Iterator i = offeringNames.iterator();
		while( i.hasNext() ) {
			test.append((String)i.next());
		}
	}
	
	/**
	 * Looks up the accounts stored for one device id and logs each one.
	 */
	private void showAccounts(String deviceId) throws Exception
	{
		DeviceIdentifier deviceIdentifier = getDID(deviceId);
		Iterator i = facade.getAccounts(deviceIdentifier).iterator();
		while( i.hasNext() ) {
			DeviceAccount account = (DeviceAccount)i.next();
			test.append("Account: " + account);			
		}		
	}
	
	private void deleteDeviceTest() throws Exception
	{
		test.append("Delete device...");
		// d7 was added to Brand X in provisionTest and was never given accounts.
		facade.deleteDevice(getDID(d7));
	}

	private void registerTest() throws Exception
	{
		ArrayList accounts = new ArrayList();
		// d1 gets two Provider 4 accounts (10-1 and 10-3) plus one Provider 2 account; d4 below
		// gets a single Provider 1 account.
		accounts.add(new DeviceAccount(getDID(d1), "Account 10-1", "Provider 4", "User 1", "u1p1", ""));
		accounts.add(new DeviceAccount(getDID(d1), "Account 10-2", "Provider 2", "User 1", "u1p2", ""));
		accounts.add(new DeviceAccount(getDID(d1), "Account 10-3", "Provider 4", "User 1", "u1p3", ""));
		facade.registerDevice(getDID(d1), accounts);
		
		accounts = new ArrayList();
		accounts.add(new DeviceAccount(getDID(d2), "Account 11-1", "Provider 1", "User 2", "u2p1", ""));
		accounts.add(new DeviceAccount(getDID(d2), "Account 11-2", "Provider 2", "User 2", "u2p2", ""));
		accounts.add(new DeviceAccount(getDID(d2), "Account 11-3", "Provider 3", "User 2", "u2p3", ""));
		facade.registerDevice(getDID(d2), accounts);
		
		accounts = new ArrayList();
		accounts.add(new DeviceAccount(getDID(d3), "Account 12-1", "Provider 1", "User 3", "u3p1", ""));
		accounts.add(new DeviceAccount(getDID(d3), "Account 12-2", "Provider 2", "User 3", "u3p2", ""));
		accounts.add(new DeviceAccount(getDID(d3), "Account 12-3", "Provider 3", "User 3", "u3p3", ""));
		facade.registerDevice(getDID(d3), accounts);
		
		accounts = new ArrayList();
		accounts.add(new DeviceAccount(getDID(d4), "Account 13-1", "Provider 1", "User 4", "u4p1", ""));
		facade.registerDevice(getDID(d4), accounts);
		
		showAccounts(d1);
		showAccounts(d2);
		showAccounts(d3);
		showAccounts(d4);
		
		// The list now holds d1's accounts plus one built with d4's identifier, and the whole list
		// is passed as d4's accounts.
		List acctList = facade.getAccounts(getDID(d1));
		acctList.add(new DeviceAccount(getDID(d4), "Account 12-4", "Provider 1", "User 3", "u3p1", ""));
		facade.updateAccounts(getDID(d4), acctList);
		
		showAccounts(d4);
		
		try {
			// d50 was never added, so UnregisteredDeviceException is expected; otherwise only a
			// note is logged.
			facade.updateAccounts(getDID(d50), acctList);
			test.append("No exception thrown on attempt to add accounts to a non-existent device"); 
		} catch (UnregisteredDeviceException e) {
			test.append("Correctly thrown on attempt to add accounts to a non-existent device");
		}
	}
	
	/**
	 * Registers the given id with a single Provider 2 account.
	 */
	private void addDevice(String id) throws Exception
	{
		ArrayList accounts = new ArrayList();
		accounts.add(new DeviceAccount(getDID(id), "Account 1-1", "Provider 2", "User 4", "u4p1", ""));
		facade.registerDevice(getDID(id), accounts);
	}
	
	private DeviceIdentifier getDID(String id)
	{
		return new DeviceIdentifier(id);
	}
		
	/**
	 * quiet() is for lines a processor must keep, and append() is for details it may drop;
	 * FacadeTest calls initialize() once, from its constructor.
	 */
	interface TestProcessor {
		public void quiet(String text);
		public void append(String text);
		public void done();
		public void initialize();
	}
	
	/**
	 * Keeps both quiet() and append() text, one line per call.
	 */
	class VerboseTestProcessor implements TestProcessor {
		
		private StringBuffer sb;
		
		public VerboseTestProcessor()
		{
			sb = new StringBuffer();
		}
		
		public void initialize()
		{
			dashes();
		}
		
		public void quiet(String text)
		{
			sb.append(text);
			sb.append("\n");
		}
		
		public void append(String text)
		{
			sb.append(text);
			sb.append("\n");
		}
		
		public void dashes()
		{
			// The text already ends in a newline and append adds another, so a blank line follows
			// the dashes.
			append("--------------------------------\n");			
		}
		
		public void done()
		{
			dashes();
		}
				
		public String toString()
		{
			return sb.toString();
		}
	}
	
	/**
	 * Keeps only quiet() text; every other method does nothing.
	 */
	class QuietTestProcessor implements TestProcessor {
		
		private StringBuffer sb;
		
		public QuietTestProcessor()
		{
			sb = new StringBuffer();
		}
		
		public void initialize()
		{
			
		}
		
		public void quiet(String text)
		{
			sb.append(text);
			sb.append("\n");
		}
		
		/**
		 * Empty body, so detail lines are discarded and results() shows none of them.
		 */
		public void append(String text)
		{
		}
		
		public void dashes()
		{
		}
		
		public void done()
		{
		}
				
		public String toString()
		{
			return sb.toString();
		}
	}
	
}
