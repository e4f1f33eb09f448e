package net.syralia.rm.handlers;

import static net.syralia.rm.main.RmHost.device;
import static net.syralia.rm.main.RmHost.post;
import static net.syralia.rm.main.RmHost.text;
import static net.syralia.rm.main.RmHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.syralia.rm.main.RmHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The relationship manager's ten requests posted to the remote-application endpoint
 * (ApiHandler) of the host, then the validation and error replies they rest on.
 */
public class HandlersTest {

	static final String APP = " app=\"RelationshipManager\"";
	/**
	 * register_multiple and delete_multiple with count 2 from B1 also reach B2, which is why B2 is
	 * checked after both.
	 */
	static final String B1 = device(1), B2 = device(2), B9 = device(9);

	@BeforeClass
	public static void start() throws Exception {
		RmHost.start(new String[0]);
		// Clears anything a previous run left before the tests.
		RmHost.removeTestData();
	}

	@AfterClass
	public static void stop() throws Exception {
		RmHost.removeTestData();
		RmHost.stop();
	}

	@Test
	public void tenRequestsThroughTheApiHandler() throws Exception {
		// two devices registered with one account, their offering and service made on the way
		String reply = post("<register_multiple" + APP + "><id>" + B1 + "</id><count>2</count><offering>RmtGold</offering>"
				+ "<devicetype>unknown</devicetype>" + account("RmtWeb", "main", "u1")
				+ "<service_host><name>RmtWeb</name><ip>http://127.0.0.2:1</ip><host>http://127.0.0.1:1</host></service_host></register_multiple>");
		// The reply is the failure message.
		assertEquals(reply, "registered", text(reply, "status"));
		reply = info(B2);
		assertEquals("RmtGold", text(reply, "offering"));
		assertEquals(Arrays.asList(new String[] {"RmtWeb"}), texts(reply, "allowedser"));
		assertEquals(Arrays.asList(new String[] {"main"}), texts(reply, "name"));

		assertEquals("registered", text(post("<add_account" + APP + "><id>" + B2 + "</id><account/><name>second</name>"
				+ "<service>RmtWeb</service><login>u2</login><password>p2</password><acct_info>x</acct_info></add_account>"), "status"));
		post("<update_account" + APP + "><id>" + B2 + "</id><account/><name>second</name><service>RmtWeb</service>"
				+ "<login>u3</login><password>p3</password></update_account>");
		// In account order: the first account keeps u1, the updated one has u3.
		assertEquals(Arrays.asList(new String[] {"u1", "u3"}), texts(info(B2), "login"));
		post("<remove_account" + APP + "><id>" + B2 + "</id><name>second</name></remove_account>");
		// A device's last account cannot be removed.
		assertEquals("Attempt to delete last account", text(post("<remove_account" + APP + "><id>" + B2 + "</id><name>main</name></remove_account>"), "error"));

		// Leaves the device provisioned with no accounts.
		assertEquals("provisioned", text(post("<unregister_device" + APP + "><id>" + B2 + "</id></unregister_device>"), "status"));
		assertEquals(0, texts(info(B2), "account").size());
		String register = "<register_device" + APP + "><id>" + B2 + "</id>" + account("RmtWeb", "again", "u4") + "<lka>10.1.2.3</lka></register_device>";
		assertEquals("registered", text(post(register), "status"));
		// The same request a second time is refused.
		assertEquals("already registered", text(post(register), "error"));
		assertEquals("10.1.2.3", text(info(B2), "lka"));

		assertEquals("not provisioned", text(post("<delete_multiple" + APP + "><id>" + B1 + "</id><count>2</count></delete_multiple>"), "status"));
		assertEquals("not provisioned", text(info(B2), "status"));
		String provision = "<provision_device" + APP + "><id>" + B1 + "</id><offering>RmtGold</offering><devicetype>unknown</devicetype></provision_device>";
		assertEquals("provisioned", text(post(provision), "status"));
		// A second provision is refused; the reason ends the error text.
		assertTrue(text(post(provision), "error").endsWith("[device is already provisioned]"));

		assertEquals("ran installer hook", text(post("<run_installer_hook" + APP + "/>"), "status"));
		// the endpoint answers a request without <id> with its error
		assertEquals("Bad or missing parameter: id", text(post("<get_device_info" + APP + "/>"), "error"));
	}

	@Test
	public void checksRefuseBadRequestsAndTheFacadeErrorsAreReplied() throws Exception {
		// Count 1 accepts a single account; the extra one, at index 1, is reported.
		assertEquals("Bad or missing parameter: account: 1", text(post("<register_multiple" + APP + "><id>" + B9
				+ "</id><count>1</count><offering>RmtGold</offering><devicetype>unknown</devicetype>"
				+ account("RmtWeb", "a", "a") + account("RmtWeb", "b", "b") + "</register_multiple>"), "error"));
		assertEquals("Bad or missing parameter: login", text(post("<add_account" + APP + "><id>" + B9
				+ "</id><account/><name>x</name><service>RmtWeb</service><password>p</password></add_account>"), "error"));
		assertEquals("Bad or missing parameter: name", text(post("<remove_account" + APP + "><id>" + B9 + "</id></remove_account>"), "error"));
		assertEquals("Bad or missing parameter: count", text(post("<delete_multiple" + APP + "><id>" + B9 + "</id></delete_multiple>"), "error"));

		assertTrue(text(post("<provision_device" + APP + "><id>" + B9 + "</id><offering>RmtNone</offering>"
				+ "<devicetype>unknown</devicetype></provision_device>"), "error").endsWith("[offering is unknown]"));
		// The text, double space included, must match exactly.
		assertEquals("No services available  or service not allowed for device.", text(post("<register_device" + APP
				+ "><id>" + B9 + "</id>" + account("RmtWeb", "a", "a") + "</register_device>"), "error"));
		// The refused requests left B9 without an offering.
		assertEquals("unknown", text(info(B9), "offering"));
	}

	private static String account(String service, String name, String login) {
		return "<account><service>" + service + "</service><name>" + name + "</name><login>" + login
				+ "</login><password>p</password><acct_info>i</acct_info></account>";
	}

	private static String info(String id) throws Exception {
		return post("<get_device_info" + APP + "><id>" + id + "</id></get_device_info>");
	}
}
