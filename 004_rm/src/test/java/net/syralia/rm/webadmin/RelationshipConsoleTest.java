package net.syralia.rm.webadmin;

import static net.syralia.rm.main.RmHost.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.syralia.edp.server.DeviceStandIn;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;
import net.syralia.rm.main.RmHost;
import net.syralia.rm.main.RmHost.Console;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The relationship manager's screens in the host's console, used over HTTP by a logged-on
 * administrator. Offering RmtGold with service RmtWeb exists from the start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RelationshipConsoleTest {

	static RelationshipManager rm;
	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		// No settings: plug-ins load and start waits until the relationship manager is installed.
		RmHost.start(new String[0]);
		RmHost.removeTestData();
		rm = new RelationshipManager();
		rm.addService(new Service("RmtWeb", "", "http://127.0.0.1:1", ""));
		rm.addOffering("RmtGold");
		rm.addService("RmtGold", "RmtWeb");
		console = new Console();
	}

	@AfterClass
	public static void stop() throws Exception {
		RmHost.removeTestData();
		RmHost.stop();
	}

	/**
	 * device(16) with count 26 adds 27 devices, device(16) to device(42). The filter up to
	 * device(41) keeps 26. With 25 per page, device(40) is 25th on page one and device(41) is
	 * alone on page two; sorted descending it comes first.
	 */
	@Test
	public void a_deviceListPagesSortsFiltersAndShowsTheChosenColumns() throws Exception {
		// a range of 27 restricted devices (restricted ones need no licence), 26 of them filtered
		console.post("editDevice.do", new String[] {"action", "create"});
		assertContains(console.post("saveDevice.do", new String[] {"action", "create", "deviceId", device(16), "deviceCount", "26",
				"deviceTypeName", "unknown", "offeringName", "RmtGold", "restricted", "restricted"}), "Added 27 devices.");
		String page = console.post("saveDeviceFilter.do", new String[] {"action", "setup_filter", "deviceIdentifierBegin", device(16),
				"deviceIdentifierEnd", device(41), "status", "all", "connected", "y", "lasttype", "m"});
		assertContains(page, "Devices 1-25 of 26");
		assertContains(page, "name=\"deviceId25\" value=\"" + device(40) + "\"");
		page = console.get("listDevice.do?action=view&pageDirection=forward");
		assertContains(page, "Devices 26-26 of 26");
		assertContains(page, "name=\"deviceId1\" value=\"" + device(41) + "\"");
		assertContains(console.get("listDevice.do?action=view&sortKey=deviceId&sortAscending=false"),
				"name=\"deviceId1\" value=\"" + device(41) + "\"");

		try {
			page = console.post("saveDeviceAttribute.do", new String[] {"action", "update", "totalAttributes", "1", "attr1", "core:ipAddr"});
			assertContains(page, "Selected 2 attributes for display");
			assertContains(page, "sortKey=ipAddr");
			assertFalse(page.contains(">Type</a>"));
		} finally {
			// The five columns are set back in finally, because the download header below and
			// later tests expect them.
			console.post("saveDeviceAttribute.do", new String[] {"action", "update", "totalAttributes", "5", "attr1", "core:hostName",
					"attr2", "core:deviceType", "attr3", "core:restricted", "attr4", "core:lastUsed", "attr5", "core:connStatus"});
		}
		// contentType is that of the final response, after any redirect.
		page = console.post("editDevice.do", new String[] {"action", "download"});
		assertEquals("application/download", console.contentType);
		assertTrue(page, page.startsWith("Device ID,Type,Status,Last Use,Host Name,Connection Status"));
		assertContains(page, device(41) + ",unknown,Restricted,n/a,,Disconnected");
		assertContains(console.post("editDevice.do", new String[] {"action", "printer"}), "<td>" + device(41) + "</td>");

		page = console.post("editDevice.do", new String[] {"action", "clear_filter"});
		// Other devices may exist, so only a lower bound of 27 is checked. If the pattern does not
		// match, replaceAll returns the whole page and parseInt throws.
		int total = Integer.parseInt(page.replaceAll("(?s).*Devices \\d+-\\d+ of (\\d+).*", "$1"));
		assertTrue(page, total >= 27);
		// Deletes all 27 devices, device(16) to device(42).
		rm.deleteDevicesByRange(did(device(16)), 27);
	}

	@Test
	public void b_devicesAreAddedEditedDeletedAndLoadedFromADevicePack() throws Exception {
		String b6 = device(6);
		assertContains(console.post("editDevice.do", new String[] {"action", "create"}), "RmtGold</option>");
		assertContains(console.post("saveDevice.do", new String[] {"action", "create", "deviceId", b6, "deviceTypeName", "unknown",
				"offeringName", "RmtGold", "restricted", "restricted", "lastKnownAddress", "10.9.8.7", "hostName", "rmthost"}),
				"Added device: " + b6);
		assertEquals("10.9.8.7", rm.getLastKnownAddress(did(b6)));

		assertContains(console.post("editDevice.do", new String[] {"action", "update", "deviceId1", b6}), "value=\"rmthost\"");
		// The save names no device. It updates the one the preceding update page was opened for,
		// as the delete below does.
		console.post("saveDevice.do", new String[] {"action", "update", "deviceTypeName", "{No change}", "offeringName", "RmtGold",
				"restricted", "dont_care", "lastKnownAddress", "10.1.1.1", "hostName", "rmthost2"});
		assertEquals("10.1.1.1", rm.getLastKnownAddress(did(b6)));
		assertEquals("rmthost2", rm.getHostName(did(b6)));

		assertContains(console.post("editDevice.do", new String[] {"action", "delete", "deviceId1", b6}), "Delete [" + b6 + "]?");
		assertContains(console.post("saveDevice.do", new String[] {"action", "delete"}), "Deleted 1 device(s)");
		assertFalse(rm.isProvisioned(did(b6)));

		assertContains(console.post("editDevice.do", new String[] {"action", "devicepack"}), "loadDevicePack.do");
		// Device pack: header, type, offering, then one id per line between the list markers. It
		// adds device(7) and device(8), both deleted at the end.
		String pack = "Pack,DeviceList,Version 1.0\nDeviceType,unknown\nofferingName,RmtGold\nDeviceListBegin\n"
				+ device(7) + "\n" + device(8) + "\nDeviceListEnd\n";
		assertContains(console.upload("loadDevicePack.do", new String[] {"action", "create"}, "fileData", pack.getBytes()),
				"Addition of device(s) successful");
		assertEquals("RmtGold", rm.getDeviceOfferingName(did(device(8))));
		rm.deleteDevicesByRange(did(device(7)), 2);
	}

	@Test
	public void c_connectionInfoOfAConnectedDevice() throws Exception {
		String b9 = device(9);
		rm.addNewDevice(new DeviceTypeInfo("unknown"), did(b9), "RmtGold");
		rm.addAccount(new DeviceAccount(b9, "one", "RmtWeb", "u", "p"));
		rm.addAccount(new DeviceAccount(b9, "two", "RmtWeb", "u", "p"));
		// with two accounts the device waits at the account menu, connected
		DeviceStandIn device = RmHost.standIn(b9, new String[0]);
		try {
			device.waitFor("ddi menu");
			String page = console.post("editDevice.do", new String[] {"action", "connectioninfo", "deviceId1", b9});
			assertContains(page, "<tr><th>Connected</th><td>y</td></tr>");
			assertContains(page, "<tr><th>Application</th><td>RelationshipManager</td></tr>");
		} finally {
			device.stop();
		}
		// once used, the device list links its last use to this screen
		String link = "<a href=\"javascript:openWindowConn('" + b9 + "')\">";
		String page = "";
		// Polls up to 50 times, 200 ms apart (about 10 s), until the last use shows after the
		// disconnect.
		for (int i = 0; i < 50 && page.indexOf(link) == -1; i++) {
			Thread.sleep(200);
			page = console.post("saveDeviceFilter.do", new String[] {"action", "setup_filter", "deviceIdentifierBegin", b9,
					"deviceIdentifierEnd", b9, "status", "all"});
		}
		// The filter is cleared before the assertions, so a failure does not leave it set for
		// later tests.
		console.post("editDevice.do", new String[] {"action", "clear_filter"});
		assertContains(page, link);
		assertContains(page, "window.open('editDevice.do?action=connectioninfo&deviceId1=' + id");
		assertContains(console.get("editDevice.do?action=connectioninfo&deviceId1=" + b9), "Connection of " + b9);
	}

	@Test
	public void d_servicesAreCreatedUpdatedRestrictedReportedAndDeleted() throws Exception {
		assertContains(console.post("saveService.do", new String[] {"action", "create", "serviceName", "RmtMail",
				"hostName", "http://mail.example.com", "registrationRequired", "true"}), "Service 'RmtMail' created successfully.");
		rm.addService("RmtGold", "RmtMail");
		rm.addNewDevice(new DeviceTypeInfo("unknown"), did(device(10)), "RmtGold");
		rm.addAccount(new DeviceAccount(device(10), "mail", "RmtMail", "u", "p"));
		// A restricted device with an account on the service, so the restriction screens and
		// report list it.
		rm.restrictDevicesByRange(did(device(10)), 1);

		assertContains(console.get("editService.do?action=update&serviceName=RmtMail"), "selected=\"selected\">required</option>");
		// The last argument is the restriction. save always sends registration as required.
		save("RmtMail", "http://mail2.example.com", "false");
		assertContains(console.get("listService.do?action=view"), "<td>http://mail2.example.com</td>");

		save("RmtMail", "http://mail2.example.com", "true");
		assertContains(console.get("selectRestricted.do?itemType=service&action=list"), "<option>RmtMail</option>");
		assertContains(console.get("selectRestricted.do?itemType=service&action=view&itemName=RmtMail"),
				"<tr><td>" + device(10) + "</td><td>mail</td><td>RmtMail</td><td>u</td></tr>");
		String xml = console.get("editService.do?action=download&serviceName=RmtMail");
		assertEquals("application/download", console.contentType);
		assertContains(xml, "ServiceRestrictionReport name=\"RmtMail\"");
		assertContains(xml, device(10));

		save("RmtMail", "http://mail2.example.com", "false");
		assertFalse(rm.getService("RmtMail").isRestricted());
		save("RmtMail", "http://mail2.example.com", "true");
		console.get("editService.do?action=delete&serviceName=RmtMail");
		assertContains(console.post("saveService.do", new String[] {"action", "delete", "serviceName", "RmtMail"}),
				"Service 'RmtMail' deleted successfully.");
	}

	@Test
	public void e_offeringsAreCreatedUpdatedRestrictedReportedAndDeleted() throws Exception {
		assertContains(console.get("editOffering.do?action=create"), "<option>RmtWeb</option>");
		assertContains(console.post("saveOffering.do", new String[] {"action", "create", "offeringName", "RmtSilver",
				"allowedServicesSelected", "RmtWeb", "firstTimeMsg", "Hi", "unregisteredMsg", "Register"}),
				"Offering 'RmtSilver' created successfully.");
		rm.addNewDevice(new DeviceTypeInfo("unknown"), did(device(11)), "RmtSilver");
		rm.addAccount(new DeviceAccount(device(11), "web", "RmtWeb", "u", "p"));
		rm.restrictDevicesByRange(did(device(11)), 1);

		assertContains(console.get("editOffering.do?action=update&offeringName=RmtSilver"), "value=\"Hi\"");
		assertContains(console.post("saveOffering.do", new String[] {"action", "update", "offeringName", "RmtSilver",
				"allowedServicesSelected", "RmtWeb", "restricted", "true", "replacementOffering", "RmtGold"}),
				"Offering 'RmtSilver' updated successfully.");
		assertTrue(rm.isOfferingRestricted("RmtSilver"));
		assertContains(console.get("selectRestricted.do?itemType=offering&action=view&itemName=RmtSilver"), "<h3>RmtSilver</h3>");
		assertContains(console.get("editOffering.do?action=download&offeringName=RmtSilver"), "OfferingRestrictionReport name=\"RmtSilver\"");

		console.get("editOffering.do?action=update&offeringName=RmtSilver");
		// An update without the restricted field lifts the restriction.
		console.post("saveOffering.do", new String[] {"action", "update", "offeringName", "RmtSilver", "allowedServicesSelected", "RmtWeb"});
		assertFalse(rm.isOfferingRestricted("RmtSilver"));
		console.get("editOffering.do?action=update&offeringName=RmtSilver");
		console.post("saveOffering.do", new String[] {"action", "update", "offeringName", "RmtSilver",
				"allowedServicesSelected", "RmtWeb", "restricted", "true", "replacementOffering", "RmtGold"});
		console.get("editOffering.do?action=delete&offeringName=RmtSilver");
		assertContains(console.post("saveOffering.do", new String[] {"action", "delete", "offeringName", "RmtSilver"}),
				"Offering 'RmtSilver' deleted successfully.");
		assertFalse(rm.getAllOfferingNames().contains("RmtSilver"));
	}

	@Test
	public void f_deviceMessagesAreShownAndChanged() throws Exception {
		assertContains(console.get("editDeviceMsg.do"), "name=\"connectMsg\" size=\"40\" value=\"Connected\"");
		try {
			console.post("saveDeviceMsg.do", new String[] {"action", "update", "connectMsg", "Hello again",
					"updateConfigMsg", "Updating configuration", "noDialProfileMsg", "No dialing profiles"});
			assertEquals("Hello again", rm.getConnectedMessage());
		} finally {
			// Set back through the facade even if the console save fails.
			rm.setConnectedMessage("Connected");
		}
	}

	@Test
	public void g_deviceActivityReportsShowTheOffering() throws Exception {
		String b12 = device(12);
		rm.addNewDevice(new DeviceTypeInfo("unknown"), did(b12), "RmtGold");
		assertContains(console.get("rmDevActivityReport.do?req=Display"), "<th>Offering</th>");
		assertContains(console.get("rmDevDetailReport.do?req=Dev&id=" + b12), "<tr><td>Offering</td><td>RmtGold</td></tr>");
	}

	@Test
	public void h_replicationWithoutAMonitorShowsNothingAndRefusesOperations() throws Exception {
		// With no replication monitor the target is empty and operations end in the generic error.
		assertContains(console.get("viewReplication.do?nameField=RmtWeb"), "<tr><th>Target</th><td></td></tr>");
		assertContains(console.post("performReplication.do", new String[] {"action", "start", "serviceName", "RmtWeb"}),
				"class=\"errorMessage\">An unexpected error occurred. Please check server log.");
	}

	@Test
	public void i_apiTestPagePostsAnXmlFileToTheEndpoint() throws Exception {
		assertContains(console.get("apiTest.do"), "Remote application API test");
		String reply = console.upload("apiTest.do", new String[] {"action", "executecommand"}, "xmlFile",
				("<get_device_info app=\"RelationshipManager\"><id>" + device(13) + "</id></get_device_info>").getBytes());
		assertContains(reply, "<status>not provisioned</status>");
		// a request the endpoint refuses (400) shows its answer too
		reply = console.upload("apiTest.do", new String[] {"action", "executecommand"}, "xmlFile",
				("<remove_account app=\"RelationshipManager\"><id>" + device(13) + "</id></remove_account>").getBytes());
		assertContains(reply, "<result><error>Bad or missing parameter: name</error></result>");
	}

	/**
	 * Opens the service's update page before saving, as the console does.
	 */
	private static void save(String service, String host, String restricted) throws Exception {
		console.get("editService.do?action=update&serviceName=" + service);
		console.post("saveService.do", new String[] {"action", "update", "serviceName", service, "hostName", host,
				"registrationRequired", "true", "restricted", restricted});
	}

	private static DeviceIdentifier did(String id) {
		return new DeviceIdentifier(id);
	}

	private static void assertContains(String page, String text) {
		// The failure message includes the last status and the end of the console log.
		assertTrue("page (" + console.status + ") lacks \"" + text + "\": " + page + "\nlog: " + RmHost.logTail(), page.indexOf(text) != -1);
	}
}
