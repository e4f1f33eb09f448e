package net.syralia.rm.operation;

import static net.syralia.rm.main.RmHost.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.syralia.cm.ConfigManager;
import net.syralia.cm.Listener;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.edp.server.DeviceStandIn;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;
import net.syralia.rm.main.RmHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Devices (the stand-in) connecting to "/", where the relationship manager's OperationStrategy
 * runs its state machine. Devices connect without authentication, so that unprovisioned ones
 * reach it. Offering RmtOne has one service that needs no registration (its default service,
 * at http://127.0.0.1:1/), offering RmtReg one that needs registration.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OperationStrategyTest {

	static final String B3 = device(3), B4 = device(4), B5 = device(5);
	static final String PORTAL = "redirected http://127.0.0.1:1/";
	/** the devices' type ("unknown", the stand-in's default, is not one a device can be given) */
	static final String[] TYPE = {"-type", "RmtType"};
	static RelationshipManager rm;

	@BeforeClass
	public static void start() throws Exception {
		// With authentication and discovery off, unprovisioned devices get as far as the strategy.
		// The auto-provision offering is what a_ expects B3 to get.
		RmHost.start(new String[] {"devproto.security.authentication=0", "devproto.security.discovery=0",
				"rm.auto.provision.offering=RmtOne"});
		// Clears what an earlier, interrupted run may have left before the data is added again.
		RmHost.removeTestData();
		RmHost.sql("INSERT INTO DeviceType (name) VALUES ('RmtType')", new Object[0]);
		rm = new RelationshipManager();
		rm.addService(new Service("RmtPortal", "http://127.0.0.2:1", "http://127.0.0.1:1", ""));
		rm.addOffering("RmtOne");
		rm.addService("RmtOne", "RmtPortal");
		Service mail = new Service("RmtMail", "", "http://127.0.0.1:2", "");
		// Only RmtReg includes this service; e_ relies on it.
		mail.setRegistrationRequired(true);
		rm.addService(mail);
		rm.addOffering("RmtReg");
		rm.addService("RmtReg", "RmtMail");
	}

	@AfterClass
	public static void stop() throws Exception {
		RmHost.removeTestData();
		RmHost.stop();
	}

	/**
	 * The tests share B3: a_ provisions it with one account, and b_ adds a second, which f_ relies
	 * on to get the menu.
	 */
	@Test
	public void a_unknownDeviceIsProvisionedWelcomedAndSentToItsDefaultAccount() throws Exception {
		DeviceStandIn first = RmHost.standIn(B3, TYPE);
		first.waitFor("ddi message Welcome");
		first.waitFor(PORTAL + " http://127.0.0.2:1/");
		first.waitForEnd();
		assertEquals("RmtOne", rm.getDeviceOfferingName(did(B3)));
		assertEquals(Arrays.asList(new String[] {"default"}), accountNames(B3));

		// On its second connection the device is greeted as connected rather than welcomed, and
		// the account is named in the redirect.
		DeviceStandIn again = RmHost.standIn(B3, TYPE);
		again.waitFor("ddi message Connected");
		again.waitFor(PORTAL + "?account=default http://127.0.0.2:1/?account=default");
		again.waitForEnd();
	}

	@Test
	public void b_severalAccountsShowTheMenuAndTheChoiceRedirects() throws Exception {
		// The reply is not checked; the accounts are checked below.
		RmHost.post("<add_account app=\"RelationshipManager\"><id>" + B3 + "</id><account/><name>second</name>"
				+ "<service>RmtPortal</service><login>u</login><password>p</password></add_account>");
		// the default account, stored with no user name, password or information, keeps them
		assertEquals(Arrays.asList(new Object[] {Arrays.asList(new String[] {null, null, null})}), RmHost.sql(
				"SELECT ac_un, ac_upwd, ac_info FROM relmgr_rm_accounts_0 WHERE id = ? AND ac_name = 'default'", new Object[] {B3}));
		DeviceStandIn device = RmHost.standIn(B3, TYPE);
		String menu = device.waitFor("ddi menu");
		// The items follow ": " and are separated by '|'. split takes a regular expression, so '|'
		// needs escaping. The order must match getAccounts.
		List items = Arrays.asList(menu.substring(menu.indexOf(": ") + 2).split("\\|"));
		assertEquals(accountNames(B3), items);
		device.command("select " + items.indexOf("second"));
		device.waitFor(PORTAL + "?account=second");
		device.waitForEnd();
	}

	@Test
	public void c_unprovisionedDeviceIsRefusedWithoutAutoProvisioning() throws Exception {
		// Read at connection time, so setting it here is enough. finally sets "true" again rather
		// than clearing it.
		RmHost.set("rm.auto.provision", "false");
		try {
			int from = RmHost.mark();
			DeviceStandIn device = RmHost.standIn(B4, TYPE);
			device.waitFor("ddi message Device is not provisioned");
			device.waitFor("disconnected");
			RmHost.waitForLog("error code: 5104", from);
			assertFalse(rm.isProvisioned(did(B4)));
		} finally {
			RmHost.set("rm.auto.provision", "true");
		}
	}

	@Test
	public void d_restrictedDeviceIsRefused() throws Exception {
		// B4 is still unprovisioned after c_. With restricted auto-provisioning it is provisioned
		// as restricted, refused, and stays restricted.
		RmHost.set("rm.auto.provision.restricted", "true");
		try {
			int from = RmHost.mark();
			DeviceStandIn device = RmHost.standIn(B4, TYPE);
			device.waitFor("ddi message Device is restricted");
			device.waitFor("disconnected");
			RmHost.waitForLog("error code: 5105", from);
			assertTrue(rm.isRestricted(did(B4)));
		} finally {
			RmHost.set("rm.auto.provision.restricted", "false");
		}
	}

	@Test
	public void e_unregisteredDeviceIsRefusedWhereRegistrationIsRequired() throws Exception {
		rm.addNewDevice(new DeviceTypeInfo("unknown"), did(B5), "RmtReg");
		int from = RmHost.mark();
		DeviceStandIn device = RmHost.standIn(B5, new String[0]);
		device.waitFor("ddi message Device is not registered");
		device.waitFor("disconnected");
		RmHost.waitForLog("error code: 5103", from);
	}

	@Test
	public void f_configurationManagerUpdatesTheDeviceBeforeItIsRedirected() throws Exception {
		// A configuration manager that always wants an update and completes all listeners from
		// another thread 300 ms after being asked.
		final List listeners = new ArrayList();
		ServerInfo.getInstance().registerExtension("ConfigManager", new ConfigManager() {
			public boolean needsUpdate(Session session) {
				return true;
			}

			public void updateConfiguration(Session session) {
				new Thread() {
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}
						// Copied under the lock and completed outside it, so the list may change
						// during complete without disturbing the iteration.
						List now;
						synchronized (listeners) {
							now = new ArrayList(listeners);
						}
						for (Iterator i = now.iterator(); i.hasNext();)
							((Listener) i.next()).complete();
					}
				}.start();
			}

			public void addListener(Listener listener) {
				synchronized (listeners) {
					listeners.add(listener);
				}
			}

			public void removeListener(Session session) {
				synchronized (listeners) {
					for (Iterator i = listeners.iterator(); i.hasNext();)
						if (((Listener) i.next()).getSession() == session)
							i.remove();
				}
			}

			public boolean wereDialingProfilesUpdated(Session session) {
				return false;
			}
		});
		try {
			// "-choice 0" answers the account menu that b_'s second account brings up.
			DeviceStandIn device = RmHost.standIn(B3, new String[] {"-type", "RmtType", "-choice", "0"});
			device.waitFor("ddi message Updating configuration");
			device.waitFor("ddi menu");
			device.waitFor(PORTAL);
			device.waitForEnd();
			// The strategy must have removed its listener by the time the device is done.
			assertTrue(listeners.isEmpty());
		} finally {
			// Unregistered in finally, so the other tests connect without it.
			ServerInfo.getInstance().unRegisterExtension("ConfigManager");
		}
	}

	private static DeviceIdentifier did(String id) {
		return new DeviceIdentifier(id);
	}

	private static List accountNames(String id) throws Exception {
		List names = new ArrayList();
		for (Iterator i = rm.getAccounts(did(id)).iterator(); i.hasNext();)
			names.add(((DeviceAccount) i.next()).getName());
		return names;
	}
}
