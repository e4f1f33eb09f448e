package net.syralia.lkaupdate;

import static org.junit.Assert.assertEquals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.edp.server.DeviceStandIn;
import net.syralia.edp.server.DeviceTestHost;
import net.syralia.protocol.common.DeviceID;
import net.syralia.util.db.DB;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LKA plug-in loaded by the host from plugins/plugins.xml, with the database: a device
 * connecting to /lka-update.
 */
public class StartupTest {

	static final String ID = "00000000-00000000-000000FF-FF0000B1";

	@BeforeClass
	public static void startHost() throws Exception {
		DeviceTestHost.start(new String[0]);
		// Status 1: enabled.
		DeviceTestHost.addDevice(ID, 1);
	}

	@AfterClass
	public static void stopHost() {
		// Removes the device while the host still runs.
		DeviceManagerImpl.getInstance().delete(new DeviceID(ID));
		DeviceTestHost.stop();
	}

	@Test
	public void deviceConnectingToLkaUpdateGetsItsAddressStoredAndIsDone() throws Exception {
		DeviceStandIn device = DeviceStandIn.connect(ID, "/lka-update");
		try {
			device.waitFor("connected MT");
			// The plug-in closes the connection when done, so after "disconnected" the address is
			// expected to be stored.
			device.waitFor("disconnected");
			DB db = new DB();
			try {
				PreparedStatement ps = db.getConnection().prepareStatement("SELECT LKA FROM ManagedDevice WHERE ID = ?");
				ps.setString(1, ID);
				ResultSet rs = ps.executeQuery();
				// With no row, next() returns false and getString throws.
				rs.next();
				assertEquals("127.0.0.1", rs.getString(1));
			} finally {
				db.close();
			}
		} finally {
			// Ends the process even when an assertion fails.
			device.stop();
		}
	}
}
