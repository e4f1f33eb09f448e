package com.pelviza.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RCIv1Backup;
import com.pelviza.config.core.RCIv1QuerySetting;
import com.pelviza.config.core.RCIv1QueryState;
import com.pelviza.config.core.RCIv1Reboot;
import com.pelviza.config.core.RCIv1Restore;
import com.pelviza.config.core.RCIv1SetFactoryDefault;
import com.pelviza.config.core.RCIv1SetSetting;
import com.pelviza.config.core.RCIv1SetState;
import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciCommandError;
import com.pelviza.dms.main.Startup;

import java.net.URL;
import java.util.HashMap;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.DeviceInfo;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.persistent.PersistencyManager;
import net.syralia.edp.server.DeviceStandIn;
import net.syralia.fw.application.VersionHelper;
import net.syralia.protocol.common.DeviceID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device management services plug-in as the host loads it, with the device stand-in: D1 is
 * added to the host's devices after the start, D2 comes and goes in the tests.
 */
public class DeviceManagementServicesTest {

	static final String D1 = "00000000-00000000-000000FF-FF0000D1";
	static final String D2 = "00000000-00000000-000000FF-FF0000D2";
	static final String REQUEST = "<rci_request version=\"1.1\">";

	static DeviceManager dm;
	DeviceStandIn device;

	@BeforeClass
	public static void startHost() throws Exception {
		// Leftovers of an earlier run are removed before D1 is provisioned, so every run starts
		// from the same store.
		DmsTestHost.start();
		dm = ServerInfo.getInstance().getDeviceManager();
		remove(D1);
		remove(D2);
		dm.provision(new DeviceInfo(new DeviceID(D1), "unknown", "unknown"), true);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		remove(D1);
		remove(D2);
		DmsTestHost.stop();
	}

	/**
	 * Waiting until neither device has an adapter lets the next test's connect start from a
	 * disconnected device.
	 */
	@After
	public void stopDevice() throws Exception {
		if (device != null) {
			device.stop();
			device.waitForEnd();
			waitDisconnected(D1);
			waitDisconnected(D2);
		}
	}

	@Test
	public void startRegistersTheServicesAndDefinesSoftDeviceProperties() throws Exception {
		assertTrue(DmsTestHost.logged("Started DeviceManagementServices."));
		assertTrue(ServerInfo.getInstance().getExtension("DeviceManagementServices") instanceof Startup);
		assertNotNull(ServerInfo.getInstance().getDeviceServer(new URL("http://127.0.0.1/devmgmtservices")));
		assertEquals("unknown", softDevice(D1).getDeviceType());
		// as on a first start: the class is defined and the existing devices get their rows
		PersistencyManager pm = new PersistencyManager();
		pm.removePersistentClass(SoftDeviceProperties.class);
		SoftDeviceManager.initialize();
		assertTrue(pm.isDefined(SoftDeviceProperties.class));
		// The row may appear after initialize returns, so the loop polls for up to 10 s (50 × 200
		// ms).
		for (int i = 0; i < 50 && pm.getInstance(SoftDeviceProperties.class, D1) == null; i++)
			Thread.sleep(200);
		assertNotNull(pm.getInstance(SoftDeviceProperties.class, D1));
	}

	@Test
	public void connectionActivatesAdapterAndPrimesCacheAgainAfterFirmwareChange() throws Exception {
		// With the cache invalidated, the connection primes it with a full query_setting and then
		// a query_state.
		softDevice(D1).invalidateCachedDeviceData(false);
		dm.setDeviceFirmware(new DeviceID(D1), 0, VersionHelper.parseVersion("1.0.0"));
		connect(D1);
		assertEquals(REQUEST + "<query_setting></query_setting></rci_request>", device.nextRequest());
		assertEquals(REQUEST + "<query_state></query_state></rci_request>", device.nextRequest());
		assertEquals("/devmgmtservices", softDevice(D1).getCachedDeviceSetting("mgmt", "path"));
		disconnect();
		// the same firmware: the cache is kept
		connect(D1);
		// A latest query goes to the device. Its being the first request after this connect shows
		// there was no priming.
		query(new RCIv1QuerySetting(tree(new String[][] {{"mgmt"}})), true);
		assertEquals(REQUEST + "<query_setting><mgmt></mgmt></query_setting></rci_request>", device.nextRequest());
		disconnect();
		// New firmware makes the next connection prime the cache again. The finally block puts
		// back 1.0.0, the firmware the other tests run with.
		dm.setDeviceFirmware(new DeviceID(D1), 0, VersionHelper.parseVersion("2.0.0"));
		try {
			connect(D1);
			assertEquals(REQUEST + "<query_setting></query_setting></rci_request>", device.nextRequest());
		} finally {
			dm.setDeviceFirmware(new DeviceID(D1), 0, VersionHelper.parseVersion("1.0.0"));
		}
	}

	@Test
	public void unprovisionedDeviceIsLoggedAndRefused() throws Exception {
		dm.provision(new DeviceInfo(new DeviceID(D2), "unknown", "unknown"), true);
		try {
			PhysicalDeviceAdapterManager.getInstance().deletePhysicalDeviceAdapter(D2);
			device = DeviceStandIn.connect(D2, "/devmgmtservices");
			device.waitFor("connected");
			device.waitFor("disconnected");
			assertTrue(DmsTestHost.logged("UnauthorizedDeviceConnection"));
			assertTrue(DmsTestHost.logged("error code: 5104, msg: Device " + D2 + " is not provisioned"));
			waitDisconnected(D2);
		} finally {
			remove(D2);
		}
	}

	@Test
	public void softDevicesFollowTheHostsDevicesAndListTheirProperties() throws Exception {
		dm.provision(new DeviceInfo(new DeviceID(D2), "unknown", "unknown"), true);
		try {
			// A soft device exists for D2 as soon as it is provisioned, without any connection.
			assertEquals(D2, softDevice(D2).getDeviceId());
			connect(D1);
			assertFalse(query(new RCIv1SetSetting(tree(new String[][] {{"system", "contact", "Ops"}})), false).hasErrors());
			HashMap properties = SoftDeviceManager.getInstance().getProperties();
			SoftDeviceProperties p1 = (SoftDeviceProperties)properties.get(D1);
			assertEquals("Ops", p1.getSystemContact());
			assertEquals("unknown", p1.getProperty("deviceTypeName"));
			assertEquals("true", p1.getProperty("connectionStatus"));
			// D2 never connected, so its status is "false".
			assertEquals("false", ((SoftDeviceProperties)properties.get(D2)).getProperty("connectionStatus"));
			// Deleting the host's device also deletes its soft device and its properties row.
			dm.delete(new DeviceID(D2));
			try {
				softDevice(D2);
				fail("deleted soft device found");
			} catch (DeviceNotProvisionedException e) {
				// deleted with the host's device
			}
			assertNull(new PersistencyManager().getInstance(SoftDeviceProperties.class, D2));
		} finally {
			remove(D2);
		}
	}

	@Test
	public void idleSoftDevicesArePruned() throws Exception {
		SoftDevice sd = softDevice(D1);
		// With the 1000 ms scan and the 4000 ms timeout, 1 s idle keeps the instance. Another 6.5
		// s exceeds 4 s plus one scan, so the instance is replaced.
		Thread.sleep(1000);
		assertSame(sd, softDevice(D1));
		Thread.sleep(6500);
		assertNotSame(sd, softDevice(D1));
	}

	@Test
	public void queriesAreAnsweredFromTheCacheUnlessTheLatestIsAsked() throws Exception {
		connect(D1);
		// Passes over the priming requests.
		device.skip();
		// Without latest, the query is answered from the cache. The next request the device sees
		// is the query_state.
		RciCommand cached = query(new RCIv1QuerySetting(tree(new String[][] {{"system"}})), false);
		assertNotNull(cached.getResultData().getChild("system").getChild("contact"));
		RciCommand latest = query(new RCIv1QueryState(tree(new String[][] {{"device_stats"}})), true);
		assertEquals(REQUEST + "<query_state><device_stats></device_stats></query_state></rci_request>", device.nextRequest());
		assertFalse(latest.hasErrors());
		// Only checks that uptime parses as a number; parseInt throws otherwise.
		Integer.parseInt(latest.getResultData().getChild("device_stats").getChild("uptime").getStringValue());
	}

	@Test
	public void fullQueryIsAnsweredFromTheCacheOnlyWhenComplete() throws Exception {
		connect(D1);
		device.skip();
		// After the invalidation the cache is incomplete. The first full query must therefore go
		// to the device, and the second is answered from the cache.
		softDevice(D1).invalidateCachedDeviceData(true);
		query(new RCIv1SetSetting(tree(new String[][] {{"system", "location", "Lab"}})), false);
		assertTrue(device.nextRequest().startsWith(REQUEST + "<set_setting>"));
		RciCommand first = query(new RCIv1QuerySetting(), false);
		assertEquals(REQUEST + "<query_setting></query_setting></rci_request>", device.nextRequest());
		RciCommand second = query(new RCIv1QuerySetting(), false);
		// Its request being next proves the second full query sent nothing.
		query(new RCIv1QuerySetting(tree(new String[][] {{"system"}})), true);
		assertEquals(REQUEST + "<query_setting><system></system></query_setting></rci_request>", device.nextRequest());
		assertEquals(first.getResultData().getChildCount(), second.getResultData().getChildCount());
		assertEquals("Lab", second.getResultData().getChild("system").getChild("location").getStringValue());
	}

	@Test
	public void setsGoToTheDeviceAndMergeIntoTheCache() throws Exception {
		connect(D1);
		device.skip();
		assertFalse(query(new RCIv1SetSetting(tree(new String[][] {{"system", "contact", "Ops"}})), false).hasErrors());
		assertEquals(REQUEST + "<set_setting><system><contact>Ops</contact></system></set_setting></rci_request>", device.nextRequest());
		assertEquals("Ops", softDevice(D1).getCachedDeviceSetting("system", "contact"));
		assertEquals("/devmgmtservices", softDevice(D1).getCachedDeviceSetting("mgmt", "path"));
		assertFalse(query(new RCIv1SetState(tree(new String[][] {{"device_info", "product", "Gateway"}})), false).hasErrors());
		assertEquals("Gateway", softDevice(D1).getCachedDeviceState("device_info", "product"));
		RciCommand latest = query(new RCIv1QueryState(tree(new String[][] {{"device_info"}})), true);
		assertEquals("Gateway", latest.getResultData().getChild("device_info").getChild("product").getStringValue());
	}

	@Test
	public void setWithGroupErrorsCachesOnlyTheGoodGroups() throws Exception {
		connect(D1);
		device.skip();
		// The nosuch group fails with error 1, while the system group is still cached.
		RciCommand set = query(new RCIv1SetSetting(tree(new String[][] {{"system", "location", "Roof"}, {"nosuch", "x", "1"}})), false);
		assertTrue(set.hasErrors());
		assertEquals(1, ((RciCommandError)set.getErrors().iterator().next()).getId());
		assertEquals("Roof", softDevice(D1).getCachedDeviceSetting("system", "location"));
		// nosuch was never cached, so the query goes to the device and carries the error back.
		RciCommand cached = query(new RCIv1QuerySetting(tree(new String[][] {{"nosuch"}})), false);
		assertTrue(device.nextRequest().indexOf("<set_setting>") != -1);
		assertTrue(device.nextRequest().indexOf("<query_setting><nosuch>") != -1);
		assertTrue(cached.hasErrors());
	}

	@Test
	public void alarmGroupsStayOnTheServerAreValidatedAndRaiseTheLinkDownAlarm() throws Exception {
		connect(D1);
		device.skip();
		// Alarm groups stay on the server: the device receives an empty set_setting.
		RciCommand alarms = query(new RCIv1SetSetting(tree(new String[][] {
				{"mgmt_server_alarms", "mgmt_link_down", "on", "mgmt_link_down_time", "0"},
				{"mgmt_server_alarm_actions", "snmp_notification", "on"}})), false);
		assertFalse(alarms.hasErrors());
		assertEquals(REQUEST + "<set_setting></set_setting></rci_request>", device.nextRequest());
		// "maybe" is rejected and the cache keeps "on".
		RciCommand invalid = query(new RCIv1SetSetting(tree(new String[][] {{"mgmt_server_alarms", "mgmt_link_down", "maybe"}})), false);
		assertTrue(invalid.hasErrors());
		assertEquals("on", softDevice(D1).getCachedDeviceSetting("mgmt_server_alarms", "mgmt_link_down"));
		assertEquals("0", softDevice(D1).getCachedDeviceSetting("mgmt_server_alarms", "mgmt_link_down_time"));
		// With the link-down alarm on, disconnecting raises the alarm. The test host has no SNMP
		// manager, so the notification is logged as not sent.
		disconnect();
		assertTrue(DmsTestHost.logged("Alarm: the management link of device " + D1 + " is down."));
		assertTrue(DmsTestHost.logged("The SNMP notification of device " + D1 + " was not sent: No SNMP Manager is available"));
	}

	@Test
	public void rebootAndFactoryDefaultInvalidateTheCache() throws Exception {
		connect(D1);
		// Both values are set so that the factory default can be seen clearing a device group and
		// a server-kept alarm group.
		query(new RCIv1SetSetting(tree(new String[][] {{"system", "contact", "Ops"}, {"mgmt_server_alarms", "mgmt_link_down", "off"}})), false);
		assertFalse(query(new RCIv1Reboot(), false).hasErrors());
		device.waitFor("rebooting");
		waitDisconnected(D1);
		device.waitFor("connected");
		waitConnected(D1);
		assertFalse(query(new RCIv1SetFactoryDefault(), false).hasErrors());
		assertEquals("", softDevice(D1).getCachedDeviceSetting("system", "contact"));
		assertEquals("", softDevice(D1).getCachedDeviceSetting("mgmt_server_alarms", "mgmt_link_down"));
		RciCommand latest = query(new RCIv1QuerySetting(tree(new String[][] {{"system"}})), true);
		assertEquals("", latest.getResultData().getChild("system").getChild("contact").getStringValue());
	}

	@Test
	public void backupIsKeptAndRestoredToTheDevice() throws Exception {
		connect(D1);
		// The backup is taken while the contact is "Before". The restore sends it back to the
		// device, and the cache follows.
		query(new RCIv1SetSetting(tree(new String[][] {{"system", "contact", "Before"}})), false);
		assertFalse(query(new RCIv1Backup(), false).hasErrors());
		query(new RCIv1SetSetting(tree(new String[][] {{"system", "contact", "After"}})), false);
		// Passes over the earlier requests, so the next request is the restore's.
		device.skip();
		assertFalse(query(new RCIv1Restore(), false).hasErrors());
		assertTrue(device.nextRequest().indexOf("<contact>Before</contact>") != -1);
		assertEquals("Before", softDevice(D1).getCachedDeviceSetting("system", "contact"));
	}

	@Test
	public void disconnectedDeviceAnswersFromTheCacheOrWithError303() throws Exception {
		connect(D1);
		disconnect();
		assertFalse(query(new RCIv1QuerySetting(tree(new String[][] {{"mgmt"}})), false).hasErrors());
		RciCommand uncached = query(new RCIv1QuerySetting(tree(new String[][] {{"nosuch"}})), false);
		assertEquals(303, ((RciCommandError)uncached.getErrors().iterator().next()).getId());
		RciCommand reboot = query(new RCIv1Reboot(), false);
		assertEquals(303, ((RciCommandError)reboot.getErrors().iterator().next()).getId());
	}

	/**
	 * Connects the stand-in and waits for the device's adapter and its primed cache; skip()
	 * passes over the priming requests.
	 */
	void connect(String id) throws Exception {
		device = DeviceStandIn.connect(id, "/devmgmtservices");
		device.waitFor("connected");
		waitConnected(id);
		// Waits up to 20 s (100 × 200 ms) until both priming groups are stored.
		for (int i = 0; i < 100 && !(stored(id, SoftDevicePersistencyManager.SD_SETTINGS_KEY, "mgmt")
				&& stored(id, SoftDevicePersistencyManager.SD_STATE_KEY, "device_info")); i++)
			Thread.sleep(200);
		Thread.sleep(300);
	}

	/**
	 * Waits on D1 only; it is used only after connect(D1).
	 */
	void disconnect() throws Exception {
		device.command("disconnect");
		device.waitFor("connection closed");
		waitDisconnected(D1);
		device.stop();
		device.waitForEnd();
		device = null;
	}

	/**
	 * True once the tree stored under the key holds the group.
	 */
	static boolean stored(String id, String key, String group) {
		KvpNode tree = (KvpNode)SoftDevicePersistencyManager.getObject(id, key);
		return tree != null && tree.getChild(group) != null;
	}

	/**
	 * After 101 tries, about 20 s, the last DeviceNotConnectedException is thrown.
	 */
	static void waitConnected(String id) throws Exception {
		for (int i = 0; ; i++) {
			try {
				PhysicalDeviceAdapterManager.getInstance().getPhysicalDeviceAdapter(id);
				return;
			} catch (DeviceNotConnectedException e) {
				if (i == 100)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	/**
	 * Fails after 100 tries, about 20 s.
	 */
	static void waitDisconnected(String id) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				PhysicalDeviceAdapterManager.getInstance().getPhysicalDeviceAdapter(id);
			} catch (DeviceNotConnectedException e) {
				return;
			}
			Thread.sleep(200);
		}
		fail("device " + id + " still connected");
	}

	static SoftDevice softDevice(String id) throws DeviceNotProvisionedException {
		return SoftDeviceManager.getInstance().getSoftDevice(id);
	}

	/**
	 * Runs the command through D1's soft device and returns it.
	 */
	static RciCommand query(RciCommand command, boolean latest) throws Exception {
		// latest makes the soft device ask the device instead of answering from its cache.
		command.setGetLatestOption(latest);
		softDevice(D1).doCommand(command);
		return command;
	}

	/**
	 * Parameters: each row is a group and its fields and values.
	 */
	static KvpNode tree(String[][] groups) {
		KvpNode root = new KvpNode();
		for (int i = 0; i < groups.length; i++) {
			KvpNode group = new KvpNode(groups[i][0]);
			for (int j = 1; j < groups[i].length; j += 2)
				group.addChild(new KvpNode(groups[i][j], groups[i][j + 1]));
			root.addChild(group);
		}
		return root;
	}

	/**
	 * Takes the device out of the host, the services and their store.
	 */
	static void remove(String id) throws Exception {
		// Each step runs whether or not the previous one found anything, so it also clears
		// leftovers of a device the host no longer has.
		if (dm.isDefined(new DeviceID(id)))
			dm.delete(new DeviceID(id));
		DmsTestHost.sql("DELETE FROM SoftDeviceData WHERE deviceID = ?", id);
		PersistencyManager pm = new PersistencyManager();
		Object properties = pm.getInstance(SoftDeviceProperties.class, id);
		if (properties != null)
			pm.deleteInstance(properties);
	}
}
