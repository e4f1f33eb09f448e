package net.syralia.edp.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.api.Action;
import net.syralia.dp.api.Application;
import net.syralia.dp.api.CFG;
import net.syralia.dp.api.Context;
import net.syralia.dp.api.EDPConnector;
import net.syralia.dp.api.MP;
import net.syralia.dp.api.MPMessage;
import net.syralia.dp.api.Message;
import net.syralia.dp.api.PIOC;
import net.syralia.dp.api.PIOMessage;
import net.syralia.dp.api.Predicate;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.api.TS1;
import net.syralia.dp.api.TSConnector;
import net.syralia.dp.api.TSListener;
import net.syralia.dp.api.TSMessage;
import net.syralia.dp.apicomp.ProcessorRule;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apicomp.serial.SerialSettings;
import net.syralia.dp.apicomp.serial.SerialSignalsAlertMask;
import net.syralia.dp.apicomp.serial.SerialSignalsWriteRequest;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.connection.AICConnectionAttributes;
import net.syralia.dp.connection.ConnectionStatistics;
import net.syralia.dp.connection.FailureCallback;
import net.syralia.dp.connection.GeneralSchedulingPolicy;
import net.syralia.dp.connection.SuccessCallback;
import net.syralia.dp.ddi.DDI;
import net.syralia.dp.ddi.DDIEvent;
import net.syralia.dp.ddi.DDIEventListener;
import net.syralia.dp.ddi.DDIMenu;
import net.syralia.dp.ddi.DeviceDI;
import net.syralia.dp.edpapi.CFGSessionMessage;
import net.syralia.dp.edpapi.ConfigMessageListener;
import net.syralia.dp.edpapi.EDP;
import net.syralia.dp.edpapi.EdpRCIConnection;
import net.syralia.dp.edpapi.LoopBackConnector;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.MiniWebServer;
import net.syralia.edp.common.DefaultSecuritySettings;
import net.syralia.edp.common.SecuritySettings;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.db.DB;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Device connections with the device stand-in against the host started in this JVM with the
 * database, the default device security (authentication 1, discovery 1), MDH on Tomcat and
 * application-initiated connections enabled. The test application "devtest" is mapped at
 * /devtest, records its strategies and what its processors get; the device ...A1 is
 * provisioned, ...A3 is provisioned restricted, ...A2 and ...A9 are not provisioned.
 */
public class DeviceConnectionsTest {

	static final String APP = "devtest";
	static final String A1 = "00000000-00000000-000000FF-FF0000A1";
	static final String A2 = "00000000-00000000-000000FF-FF0000A2";
	static final String A3 = "00000000-00000000-000000FF-FF0000A3";
	static final String A4 = "00000000-00000000-000000FF-FF0000A4";
	static final String A5 = "00000000-00000000-000000FF-FF0000A5";
	static final String A9 = "00000000-00000000-000000FF-FF0000A9";
	/**
	 * Address of the MT listener. RawDevice opens port 51070 directly, and the callback URLs the
	 * tests expect use it too, so these must change together.
	 */
	static final String MT = "127.0.0.1:51070";

	static Server app;
	/**
	 * Static because the recorders are static and the host's threads call record(). Every access
	 * holds the list's own lock, which waitForEvent also uses for wait and notify.
	 */
	static List events = new ArrayList();
	List devices = new ArrayList();

	@BeforeClass
	public static void startHost() throws Exception {
		DeviceTestHost.start(new String[] {"devproto.mdh.enabled=true", "server.aic.enable=true"});
		// Clears rows a failed licence test may have left, so the License job starts from the
		// normal device count.
		sql("DELETE FROM ManagedDevice WHERE ID = ? OR ID = ?", A4, A5);
		// A2 and A9 must be unprovisioned: the tests expect "no key" refusals and
		// ERROR_DEVICE_ID_ABSENT for them.
		DeviceManagerImpl.getInstance().delete(new DeviceID(A2));
		DeviceManagerImpl.getInstance().delete(new DeviceID(A9));
		DeviceTestHost.addDevice(A1, 1);
		DeviceTestHost.addDevice(A3, 3);

		// Register, map, then look up. getServer needs the mapping made on the line below.
		ServerInfo.getInstance().registerExtension(APP, new Application() {
		});
		ServerInfo.getInstance().addMappedApplication(APP, APP);
		app = ServerInfo.getInstance().getServer(APP);
		app.setNewConnectionStrategy(new Recorder("new"));
		app.setLostConnectionStrategy(new Recorder("lost"));
		String[] processors = {"mpp", "piop", "ts1p"};
		// Each processor accepts every message and records under its own name, so events read "mpp
		// ...", "piop ..." and "ts1p ...".
		for (int i = 0; i < processors.length; i++) {
			app.getProcessor(processors[i]).add(new ProcessorRule(new Predicate() {
				public boolean accept(Message message) {
					return true;
				}
			}, new Recorder(processors[i])));
		}
	}

	@AfterClass
	public static void stopHost() throws SQLException {
		DeviceManagerImpl dm = DeviceManagerImpl.getInstance();
		dm.delete(new DeviceID(A1));
		dm.delete(new DeviceID(A3));
		// Removes the security settings written over JMX and the mini server setting, so they do
		// not outlive this run.
		sql("DELETE FROM Property WHERE name LIKE ? OR name = ?", "devproto.security.%", "server.miniserver.enabled");
		DeviceTestHost.stop();
	}

	/** Ends the stand-ins of the test and waits for their connections to go. */
	@After
	public void stopDevices() throws InterruptedException {
		for (Iterator it = devices.iterator(); it.hasNext();) {
			((DeviceStandIn)it.next()).stop();
		}
		// Waits at most 100 × 100 ms = 10 s for the server to drop the connections before
		// asserting none are left.
		for (int i = 0; i < 100 && DeviceConnectionManager.getInstance().hasConnections(); i++) {
			Thread.sleep(100);
		}
		assertEquals(0, DeviceConnectionManager.getInstance().getNumberOfConnections());
		// Back to the default security, because some tests set their own level on the application.
		app.setSecurityLevel(null);
		// Leftover events would satisfy the next test's waits too early.
		synchronized (events) {
			events.clear();
		}
	}

	// the jobs

	@Test
	public void deviceConnectsAndDisconnects() throws Exception {
		// Taken before connecting, so statMessages counts only rows from this connection.
		Timestamp start = new Timestamp(System.currentTimeMillis());
		DeviceStandIn device = device(new String[] {A1, MT, "/devtest"});
		// The three figures follow the session's security settings;
		// messagePassingSecurityFollowsTheApplication sees 2/2/1 after setting them to 2, 2, 1.
		device.waitFor("connected MT 1/1/0");
		waitForEvent("new " + A1);
		assertEquals(A1, app.getSession(A1).getDeviceIdentifier());
		assertTrue(ConnectionStatistics.getInstance().getMaxConcurrentConnections() >= 1);
		device.command("disconnect");
		waitForEvent("lost " + A1);
		assertNull(app.getSession(A1));
		// The StatMessage row is written after the session ends, so poll up to 10 s.
		for (int i = 0; i < 100 && statMessages(A1, 5, start) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, statMessages(A1, 5, start));
	}

	@Test
	public void abortedSessionIsRecordedOnce() throws Exception {
		Timestamp start = new Timestamp(System.currentTimeMillis());
		DeviceStandIn device = connect(new String[] {A1, MT, "/devtest"});
		app.getSession(A1).logConnectionAborted(6101, "refused");
		device.command("disconnect");
		waitForEvent("lost " + A1);
		for (int i = 0; i < 100 && statMessages(A1, 6, start) == 0; i++) {
			Thread.sleep(100);
		}
		// Waiting past one more delivery gives a second row time to appear if the aborted session
		// were recorded twice.
		Thread.sleep(1500); // the log queue is delivered every second
		assertEquals(1, statMessages(A1, 6, start));
		// An aborted session leaves only its type 6 row and no type 5 row.
		assertEquals(0, statMessages(A1, 5, start));
	}

	@Test
	public void rciConnectorQueriesAndSetsSettingsCompressed() throws Exception {
		connect(new String[] {A1, MT, "/devtest"});
		EdpRCIConnection rci = (EdpRCIConnection)new EDP(APP, A1, "connector_rci").openConnection();
		// Compressor 1 sends the request and reply compressed; the reply is still checked as plain
		// text.
		rci.setCompressor((byte)1);
		String reply = rci(rci, "<rci_request version=\"1.1\"><set_setting><system><contact>ops</contact></system></set_setting>"
				+ "<query_setting><system/></query_setting><query_state><device_stats/></query_state></rci_request>");
		// The set_setting comes first in the same request, so the query must already return the
		// new contact.
		assertTrue(reply, reply.indexOf("<query_setting><system><description></description><contact>ops</contact>") != -1);
		assertTrue(reply, reply.indexOf("<uptime>") != -1);
	}

	@Test
	public void messagePassingReachesDeviceAndProcessor() throws Exception {
		DeviceStandIn device = connect(new String[] {A1, MT, "/devtest"});
		((MP)app.getSession(A1).getConnector("connector_mp")).write("hello".getBytes());
		device.waitFor("mp hello");
		waitForEvent("mpp ack hello");
	}

	@Test
	public void pioPinsAreWrittenReadAndAlerted() throws Exception {
		DeviceStandIn device = connect(new String[] {A1, MT, "/devtest"});
		PIOC pio = (PIOC)app.getSession(A1).getConnector("connector_pioc");
		// First array holds the values, second the mask: only pins 0 to 2 are written, giving
		// 1,0,1 → "10100000".
		pio.write(new boolean[] {true, false, true, false, false, false, false, false}, new boolean[] {true, true, true, false, false, false, false, false});
		device.waitFor("pio 10100000");
		// Asks for pins 0 and 1 only. Pin 2, though set, comes back false because it was not
		// requested.
		PIOMessage pins = pio.read(new boolean[] {true, true, false, false, false, false, false, false});
		assertArrayEquals(new boolean[] {true, false, false, false, false, false, false, false}, pins.getMessage());
		device.command("pin 7 1");
		// The alert carries all pins: 0 and 2 are still set from the write, plus pin 7.
		waitForEvent("piop [true, false, true, false, false, false, false, true]");
	}

	@Test
	public void serialConnectorCarriesDataSettingsSignalsAndBreaks() throws Exception {
		DeviceStandIn device = connect(new String[] {A1, MT, "/devtest"});
		TSConnector ts = (TSConnector)app.getSession(A1).getConnector("connector_ts1");
		assertTrue(ts instanceof TS1);
		ts.addListener(new SerialRecorder());
		ts.write("abc".getBytes());
		device.waitFor("serial1 abc");
		// The same data reaches both the ts1p processor and the listener, so both events are
		// awaited.
		waitForEvent("ts1p abc");
		waitForEvent("data abc");

		SerialSettings settings = new SerialSettings();
		settings.setSpeed(19200);
		settings.setParity(2);
		ts.setSettings(settings);
		// Data bits are not set and come back as 8.
		waitForEvent("settingsWriteComplete 19200 8 2");
		settings.setSpeed(12345);
		ts.setSettings(settings);
		waitForEvent("settingsWriteFailed 19200 8 2");

		SerialSignalsAlertMask mask = new SerialSignalsAlertMask();
		mask.setDataSetReady((byte)1);
		// Without the DSR alert mask no signalsChanged would be sent after the write.
		ts.setSignalsAlertMask(mask);
		SerialSignalsWriteRequest signals = new SerialSignalsWriteRequest();
		signals.setDataTerminalReady((byte)1);
		ts.setSignals(signals);
		waitForEvent("signalsWriteComplete DTR 1 DSR 1 CD 1 CTS 0");
		waitForEvent("signalsChanged DTR 1 DSR 1 CD 1 CTS 0");
		ts.sendBreak(true, (byte)3);
		waitForEvent("breakReceived true 3");
	}

	@Test
	public void ddiShowsMessageAndMenuAndGetsTheChoice() throws Exception {
		DeviceStandIn device = connect(new String[] {A1, MT, "/devtest", "-choice", "1"});
		DeviceDI ddi = ((DDI)app.getSession(A1).getConnector("connector_ddi")).getDeviceDI();
		// Capabilities arrive after the session starts, so poll up to 10 s before reading them.
		for (int i = 0; i < 100 && ddi.getCapabilities() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(16, ddi.getCapabilities().getDisplayColumns());
		ddi.displayMessage("Welcome");
		device.waitFor("ddi message Welcome");
		DDIMenu menu = ddi.createMenu("Pick");
		DDIEventListener listener = new DDIEventListener() {
			public void handleEvent(DDIEvent event) {
				record("chosen " + event.getSource().getText());
			}
		};
		menu.addItem("red", listener);
		menu.addItem("green", listener);
		menu.display();
		device.waitFor("ddi menu 1 Pick: red|green");
		waitForEvent("chosen green");
	}

	@Test
	public void configFileSystemIsWrittenAndRead() throws Exception {
		connect(new String[] {A1, MT, "/devtest"});
		CFG cfg = (CFG)app.getSession(A1).getConnector("connector_cfg");
		cfg.addListener(new ConfigMessageListener() {
			public void messageReceived(CFGSessionMessage message) {
				record("cfg " + message.getStatus());
			}
		});
		cfg.writeFileSystem("image 1".getBytes());
		waitForEvent("cfg 0");
		cfg.writeFileSystem(new byte[70000]);
		// The 70000-byte image is answered with status 1. The read below proves "image 1" was
		// kept.
		waitForEvent("cfg 1");
		cfg.readFileSystem();
		for (int i = 0; i < 100 && cfg.getImage() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("image 1", new String(cfg.getImage()));
	}

	@Test
	public void loopbackEchoes() throws Exception {
		connect(new String[] {A1, MT, "/devtest"});
		LoopBackConnector loop = (LoopBackConnector)app.getSession(A1).getConnector("connector_loopback");
		loop.write("ping".getBytes());
		for (int i = 0; i < 100 && !loop.messageAvailable(); i++) {
			Thread.sleep(100);
		}
		assertEquals("ping", new String(loop.read()));
	}

	@Test
	public void applicationInitiatedConnectionsForEachPolicy() throws Exception {
		DeviceStandIn device = device(new String[] {A1, MT, "/devtest", "-listen", "51071"});
		device.waitFor("listening");
		DeviceManagerImpl.getInstance().setLastKnownAddress(new DeviceID(A1), "127.0.0.1");
		List ids = Arrays.asList(new DeviceIdentifier[] {new DeviceID(A1)});
		// Four policies over the same single device. Each must give exactly one callback connect,
		// one success and one lost.
		GeneralSchedulingPolicy[] policies = {new GeneralSchedulingPolicy(ids, 1, -1), new GeneralSchedulingPolicy(ids, 1, 1),
				new GeneralSchedulingPolicy(ids, 1, 0), new GeneralSchedulingPolicy(ids, 2, 1)};
		for (int i = 0; i < policies.length; i++) {
			aic("unknown", policies[i]);
			device.waitFor("connect request callback http://127.0.0.1:51070/devtest");
			device.waitFor("connected MT");
			waitForEvent("success " + A1);
			// Ending the session here lets the next policy start with no session for A1.
			app.getSession(A1).done();
			device.waitFor("disconnected");
			waitForEvent("lost " + A1);
		}
		// With device type "direct" the host connects to the device instead of asking it to call
		// back. The report still shows the MT layer.
		aic("direct", new GeneralSchedulingPolicy(ids, 1, 0));
		device.waitFor("connect request direct");
		waitForEvent("success " + A1);
		assertEquals("MT", ((EDPConnector)app.getSession(A1).getConnector("EDPConnectionControl")).getConnectionReport().getPropertyValue("commlayername"));

		ids = Arrays.asList(new DeviceIdentifier[] {new DeviceID(A9), new DeviceID(A3)});
		// Absent and restricted devices fail with their own codes, one failure each.
		aic("unknown", new GeneralSchedulingPolicy(ids, 2, 0));
		waitForEvent("failure " + A9 + " " + FailureCallback.ERROR_DEVICE_ID_ABSENT);
		waitForEvent("failure " + A3 + " " + FailureCallback.ERROR_DEVICE_RESTRICTED);
	}

	@Test
	public void securitySettingsRefusedWhileDevicesAreConnected() throws Exception {
		MBeanServer mbs = JmxAgent.getInstance().getServer();
		ObjectName name = new ObjectName("Configuration:name=DeviceProtocol");
		connect(new String[] {A1, MT, "/devtest"});
		String[] attributes = {"IDVerification", "NonMPSecurity", "MPSecurity"};
		for (int i = 0; i < attributes.length; i++) {
			try {
				// Each of the three attributes must be refused while any device is connected.
				mbs.setAttribute(name, new Attribute(attributes[i], new Byte((byte)2)));
				fail(attributes[i] + " set while a device is connected");
			} catch (Exception e) {
				// refused
			}
		}
		// The refused writes must leave the default discovery scheme 1 untouched.
		assertEquals(1, DefaultSecuritySettings.getInstance().getDiscoveryScheme());
		// Called directly so no connection remains; the write below is then accepted. @After runs
		// it again.
		stopDevices();
		mbs.setAttribute(name, new Attribute("MPSecurity", new Byte((byte)0)));
		assertEquals(new Byte((byte)0), mbs.getAttribute(name, "MPSecurity"));
	}

	@Test
	public void licenceMonitorStopsAndResumesAcceptingConnections() throws Exception {
		// A4 and A5 are added only to make the License job stop accepting connections.
		sql("INSERT INTO ManagedDevice (ID, deviceTypeName, status, deviceArchitecture, type) VALUES (?, 'unknown', 1, 'unknown', 0)", A4);
		sql("INSERT INTO ManagedDevice (ID, deviceTypeName, status, deviceArchitecture, type) VALUES (?, 'unknown', 1, 'unknown', 0)", A5);
		new StdSchedulerFactory().getScheduler().triggerJob("License", "License");
		try {
			for (int i = 0; i < 100 && DeviceConnectionManager.getInstance().isAcceptingConnections(); i++) {
				Thread.sleep(100);
			}
			// A new device is refused for as long as acceptance is off.
			device(new String[] {A1, MT, "/devtest"}).waitFor("refused not accepting new connections");
			sql("DELETE FROM ManagedDevice WHERE ID = ? OR ID = ?", A4, A5);
			new StdSchedulerFactory().getScheduler().triggerJob("License", "License");
			for (int i = 0; i < 100 && !DeviceConnectionManager.getInstance().isAcceptingConnections(); i++) {
				Thread.sleep(100);
			}
			connect(new String[] {A1, MT, "/devtest"});
		} finally {
			sql("DELETE FROM ManagedDevice WHERE ID = ? OR ID = ?", A4, A5);
			DeviceConnectionManager.getInstance().startAcceptingConnections();
		}
	}

	@Test
	public void mdhConnectsThroughTomcatAndTheMiniWebServer() throws Exception {
		// Port 51081 is the MDH endpoint on Tomcat.
		DeviceStandIn device = device(new String[] {A1, "127.0.0.1:51081", "/devtest", "-mdh"});
		device.waitFor("connected MDH 1/1/0");
		waitForEvent("new " + A1);
		assertEquals("MDH", app.getSession(A1).getProperty(Session.TRANSPORT_NAME));
		EdpRCIConnection rci = (EdpRCIConnection)new EDP(APP, A1, "connector_rci").openConnection();
		assertTrue(rci(rci, "<rci_request><query_state/></rci_request>").indexOf("<deviceid>" + A1 + "</deviceid>") != -1);
		app.getSession(A1).done();
		device.waitFor("disconnected");
		waitForEvent("lost " + A1);

		// The mini server takes its port from this property, so it is set before enabling. The
		// finally block restores 51081.
		System.setProperty("httpd.port", "51082");
		MiniWebServer.getInstance().setEnabled(true);
		try {
			// The mini server starts listening asynchronously; poll up to 10 s.
			for (int i = 0; i < 100 && !listening(51082); i++) {
				Thread.sleep(100);
			}
			device = connect(new String[] {A1, "127.0.0.1:51082", "/devtest", "-mdh"});
			device.command("disconnect");
			waitForEvent("lost " + A1);
		} finally {
			MiniWebServer.getInstance().setEnabled(false);
			System.setProperty("httpd.port", "51081");
		}
	}

	// the protocol

	@Test
	public void messagePassingSecurityFollowsTheApplication() throws Exception {
		app.setSecurityLevel(new SecuritySettings((byte)2, (byte)2, (byte)1, false));
		DeviceStandIn device = device(new String[] {A1, MT, "/devtest"});
		device.waitFor("connected MT 2/2/1");
		waitForEvent("new " + A1);
		((MP)app.getSession(A1).getConnector("connector_mp")).write("secret".getBytes());
		device.waitFor("mp secret");
		waitForEvent("mpp ack secret");
		waitForEvent("mpp-security 1 16");
	}

	@Test
	public void identificationFailuresAreRefused() throws Exception {
		DeviceStandIn device = device(new String[] {"1234", MT, "/devtest"});
		device.waitFor("refused invalid device id 1234");
		device.waitForExit(1);
		device = device(new String[] {A1, MT, "/devtest", "-key", "00"});
		device.waitFor("refused authentication of device " + A1 + " failed");
		device = device(new String[] {A9, MT, "/devtest"});
		device.waitFor("refused no key for device " + A9);
		RawDevice raw = new RawDevice();
		// A HELLO with an unusable destination is refused, then the server closes the connection.
		raw.send(0, Frame.HELLO, "id=" + A1 + "\ndestination=nowhere\n");
		assertEquals("invalid destination nowhere", raw.expect(Frame.REFUSE));
		raw.expectEnd();
		raw = new RawDevice();
		// Any frame other than HELLO before identification is refused.
		raw.send(1, 1, "");
		assertEquals("identification expected", raw.expect(Frame.REFUSE));
	}

	@Test
	public void badFramesAreDroppedAndABadLengthEndsTheConnection() throws Exception {
		// Security 0/0/0 lets unprovisioned A2 in with an empty response.
		app.setSecurityLevel(new SecuritySettings((byte)0, (byte)0, (byte)0, false));
		RawDevice raw = new RawDevice();
		raw.send(0, Frame.HELLO, "id=" + A2 + "\ndestination=http://127.0.0.1/devtest\n");
		// With no authentication the challenge carries nothing after its first three characters.
		assertEquals("", raw.expect(Frame.CHALLENGE).substring(3));
		raw.send(0, Frame.RESPONSE, "");
		raw.expect(Frame.WELCOME);
		waitForEvent("new " + A2);
		// A frame for a facility that does not exist and an unknown operation are dropped. The
		// loopback frame on channel 6 shows the connection survived.
		raw.send(200, 1, "to no facility");
		raw.send(6, 99, "unknown operation");
		((LoopBackConnector)app.getSession(A2).getConnector("connector_loopback")).write("still there".getBytes());
		assertEquals("still there", raw.expectOn(6));
		// Header bytes then an all-0xff length: the server ends the connection rather than read
		// it.
		raw.out.write(new byte[] {6, 1, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff});
		raw.out.flush();
		raw.expectEnd();
		waitForEvent("lost " + A2);
	}

	@Test
	public void redirectAndDisconnectReachTheDevice() throws Exception {
		DeviceStandIn device = connect(new String[] {A1, MT, "/devtest"});
		((EDPConnector)app.getSession(A1).getConnector("EDPConnectionControl"))
				.redirect(Arrays.asList(new URL[] {new URL("http://127.0.0.1:51070/devtest/again")}));
		device.waitFor("redirected http://127.0.0.1:51070/devtest/again");
		waitForEvent("lost " + A1);
		device.waitFor("connected MT");
		waitForEvent("new " + A1);
		// The new session keeps the redirect path.
		assertEquals("/devtest/again", app.getSession(A1).getDestination().getPath());
		app.getSession(A1).done();
		device.waitFor("disconnected");
		device.waitForExit(0);
	}

	// helpers

	static boolean listening(int port) {
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	DeviceStandIn device(String[] args) throws Exception {
		DeviceStandIn device = new DeviceStandIn(args);
		devices.add(device);
		return device;
	}

	/** Starts a stand-in and waits until the test application has its session. */
	DeviceStandIn connect(String[] args) throws Exception {
		DeviceStandIn device = device(args);
		device.waitFor("connected");
		waitForEvent("new " + args[0]);
		return device;
	}

	void aic(String deviceType, GeneralSchedulingPolicy policy) throws Exception {
		AICConnectionAttributes ca = new AICConnectionAttributes(deviceType, APP, new SuccessCallback() {
			public void onSuccess(DeviceIdentifier id) {
				record("success " + id);
			}
		}, new FailureCallback() {
			public void onFailure(DeviceIdentifier id, int code, String message) {
				record("failure " + id + " " + code);
			}
		}, 0);
		ca.setSchedulingPolicy(policy);
		app.connect(policy.getDeviceIDs(), ca);
	}

	static String rci(EdpRCIConnection rci, String request) throws Exception {
		OutputStream out = rci.getOutputStream();
		out.write(request.getBytes());
		out.flush();
		InputStream in = rci.getInputStream();
		byte[] reply = new byte[8192];
		// Takes only what the first read returns, so a reply must arrive in one read of at most
		// 8192 bytes.
		return new String(reply, 0, in.read(reply));
	}

	static void record(String event) {
		synchronized (events) {
			events.add(event);
			events.notifyAll();
		}
	}

	/** Waits up to 20 s for the event and takes it from the recorded ones. */
	static void waitForEvent(String event) throws InterruptedException {
		synchronized (events) {
			// 200 × 100 ms = 20 s. remove takes one occurrence, so an event recorded twice can be
			// awaited twice, and each wait consumes what it finds.
			for (int i = 0; i < 200 && !events.contains(event); i++) {
				events.wait(100);
			}
			assertTrue("no " + event + " in " + events, events.remove(event));
		}
	}

	/** The number of StatMessage rows of completed connections of the device made since the time. */
	static int statMessages(String id, int type, Timestamp since) throws SQLException {
		DB db = new DB();
		try {
			PreparedStatement ps = db.getConnection().prepareStatement(
					"SELECT COUNT(*) FROM StatMessage WHERE type = ? AND valueStr = ? AND valueDate >= ?");
			ps.setInt(1, type);
			ps.setString(2, id);
			ps.setTimestamp(3, since);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			db.close();
		}
	}

	static void sql(String statement, String value) throws SQLException {
		// A null second value leaves the statement with one parameter.
		sql(statement, value, null);
	}

	/** Runs the statement with one or two text parameters. */
	static void sql(String statement, String value, String value2) throws SQLException {
		DB db = new DB();
		try {
			PreparedStatement ps = db.getConnection().prepareStatement(statement);
			ps.setString(1, value);
			if (value2 != null) {
				ps.setString(2, value2);
			}
			ps.executeUpdate();
		} finally {
			db.close();
		}
	}

	/**
	 * A strategy and a processor action recording "name deviceId" and "name message".
	 */
	static class Recorder implements Strategy, Action {
		private String name;

		Recorder(String name) {
			this.name = name;
		}

		public void execute(Context context) {
			record(name + " " + context.getIdentifier());
		}

		public void execute(Message message) {
			// MPMessage records two events: the text, then "name-security" with its security
			// setting and key size.
			if (message instanceof MPMessage) {
				MPMessage mp = (MPMessage)message;
				record(name + " " + new String(mp.getMessage()));
				record(name + "-security " + mp.getSecuritySetting() + " " + mp.getEncryptionKeySize());
			} else if (message instanceof TSMessage) {
				record(name + " " + new String(((TSMessage)message).getMessage()));
			} else {
				record(name + " " + Arrays.toString(((PIOMessage)message).getMessage()));
			}
		}
	}

	/**
	 * A device written with frames by the test, on the MT port.
	 */
	static class RawDevice {
		Socket socket;
		DataInputStream in;
		DataOutputStream out;

		RawDevice() throws IOException {
			socket = new Socket("127.0.0.1", 51070);
			// 20 s read timeout, so a frame that never comes fails the test instead of hanging it.
			socket.setSoTimeout(20000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		}

		void send(int channel, int op, String text) throws IOException {
			new Frame(channel, op, text).write(out);
			out.flush();
		}

		/** Reads a control frame with the operation and returns its text. */
		String expect(int op) throws IOException {
			Frame f = Frame.readFully(in);
			// Control frames travel on channel 0.
			assertEquals(0, f.channel);
			assertEquals(op, f.op);
			return f.text();
		}

		String expectOn(int channel) throws IOException {
			Frame f = Frame.readFully(in);
			assertEquals(channel, f.channel);
			return f.text();
		}

		/** Checks that the server closed the connection. */
		void expectEnd() throws IOException {
			// Frame.read gives null at the end of the stream, meaning the server closed the
			// connection.
			assertNull(Frame.read(in));
			socket.close();
		}
	}

	/**
	 * A TSListener recording what it is told.
	 */
	static class SerialRecorder implements TSListener {
		public void dataReceived(TSMessage m) {
			record("data " + new String(m.getMessage()));
		}

		public void signalsChanged(TSMessage m) {
			record("signalsChanged " + signals(m));
		}

		public void signalsReceived(TSMessage m) {
			record("signalsReceived " + signals(m));
		}

		public void signalsWriteComplete(TSMessage m) {
			record("signalsWriteComplete " + signals(m));
		}

		public void settingsReceived(TSMessage m) {
			record("settingsReceived " + settings(m));
		}

		public void settingsWriteComplete(TSMessage m) {
			record("settingsWriteComplete " + settings(m));
		}

		public void breakReceived(TSMessage m) {
			// Break details are read from SerialSessionMessage, so this cast must hold for break
			// messages.
			net.syralia.dp.api.TSBreak b = ((net.syralia.dp.edpapi.SerialSessionMessage)m).getBreak();
			record("breakReceived " + b.getLevel() + " " + b.getMultiplier());
		}

		public void settingsWriteFailed(TSMessage m) {
			record("settingsWriteFailed " + settings(m));
		}

		private static String settings(TSMessage m) {
			return m.getSettings().getSpeed() + " " + m.getSettings().getDataBits() + " " + m.getSettings().getParity();
		}

		private static String signals(TSMessage m) {
			return "DTR " + m.getSignals().getDataTerminalReady() + " DSR " + m.getSignals().getDataSetReady()
					+ " CD " + m.getSignals().getCarrierDetect() + " CTS " + m.getSignals().getClearToSend();
		}
	}
}
