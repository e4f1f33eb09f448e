package net.syralia.dp.apisrvint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import net.syralia.dp.api.srvint.DevicePackFile;
import net.syralia.dp.apicomp.DeviceInfo;
import net.syralia.dp.apiint.APIDeviceIdentifier;
import net.syralia.dp.connection.ProtocolPluginRegistry;
import net.syralia.dp.db.DbSecurity;
import net.syralia.protocol.common.ConnectionMechanism;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.security.KeyMgmt;
import net.syralia.util.db.DbFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Device records through DeviceManagerImpl. The devices of this run have ids starting with P and
 * a device type and architecture of their own; the demo licence allows 2 unrestricted devices, so
 * each one is restricted right after it is provisioned.
 */
public class DeviceManagerImplTest {

	/**
	 * Bit 28 keeps the hex at 8 digits, e.g. 0x00ABCDEF | 0x10000000 = 10ABCDEF. A negative int
	 * also gives 8.
	 */
	static final String P = "00000000-" + Integer.toHexString((int) System.currentTimeMillis() | 0x10000000).toUpperCase()
			+ "-00409DFF-FF";
	static final String TYPE = "DbtType" + DbFixture.RUN;
	static final String ARCH = "DbtArch" + DbFixture.RUN;
	static boolean ownMasterKey = false;
	static DeviceManagerImpl dm;

	@BeforeClass
	public static void start() throws Exception {
		DbFixture.start(new String[0]);
		// as the console's master key page: device keys derive from it
		if (new DbSecurity().getDbKey("MASTERKEY") == null) {
			KeyMgmt.readMasterKey(new DbSecurity(), new ByteArrayInputStream("0123456789abcdef".getBytes()));
			ownMasterKey = true;
		}
		// pack files need a protocol plug-in for their device type
		ProtocolPluginRegistry.getInstance().add(TYPE, new ProtocolPlugin() {
			public ConnectionMechanism getConnectionMechanism() {
				return null;
			}
			public void start() {
			}
			public void stop() {
			}
		});
		dm = DeviceManagerImpl.getInstance();
		dm.addDeviceType(TYPE);
		dm.addDeviceArchitecture(ARCH, true);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		Object[] like = {P + "%"};
		DbFixture.update("DELETE FROM DeviceFirmware WHERE ID LIKE ?", like);
		DbFixture.update("DELETE FROM ManagedDevice WHERE ID LIKE ?", like);
		DbFixture.update("DELETE FROM DeviceType WHERE name = ?", new Object[] {TYPE});
		DbFixture.update("DELETE FROM DeviceArchitecture WHERE name = ?", new Object[] {ARCH});
		// The master key is a ManagedDevice row with ID MASTERKEY.
		if (ownMasterKey)
			DbFixture.update("DELETE FROM ManagedDevice WHERE ID = 'MASTERKEY'", null);
	}

	static String id(int n) {
		// Adding 0x1000000 and dropping the leading 1 zero-pads to 6 digits: id(0x10) ends in
		// 000010. n must stay below 0x1000000.
		String h = Integer.toHexString(0x1000000 + n).toUpperCase();
		return P + h.substring(1);
	}

	static APIDeviceIdentifier dev(int n) {
		return new APIDeviceIdentifier(new DeviceID(id(n)));
	}

	static String rows() throws Exception {
		return DbFixture.column("SELECT ID || ' ' || status || ' ' || deviceTypeName || ' ' || deviceArchitecture"
				+ " FROM ManagedDevice WHERE ID LIKE ? ORDER BY ID", new Object[] {P + "%"}).toString();
	}

	@Test
	public void provisionSingleRangeAndPack() throws Exception {
		dm.provision(new DeviceInfo(dev(1), TYPE, ARCH), true);
		dm.setRestricted(dev(1), true);
		// The range 0x10..0x13 minus the excluded 0x11 gives 0x10, 0x12 and 0x13, so 5 devices in
		// all with dev 1 and 0x20.
		DeviceSetInformation range = new DeviceSetInformation(new DeviceID(id(0x10)), 4);
		range.setType(TYPE);
		range.setArchitecture(ARCH);
		range.setRestricted(true);
		range.excludedListAdd(new DeviceID(id(0x11)));
		dm.provision(range);
		dm.provision(csv("DeviceList", "DeviceListBegin\n" + id(0x20) + "\nDeviceListEnd\n"));
		dm.setRestricted(dev(0x20), true);
		// Only dev 1, provisioned on its own, has status 3. The pack file names no architecture,
		// so 0x20's is "unknown".
		assertEquals("[" + id(1) + " 3 " + TYPE + " " + ARCH + ", " + id(0x10) + " 2 " + TYPE + " " + ARCH + ", "
				+ id(0x12) + " 2 " + TYPE + " " + ARCH + ", " + id(0x13) + " 2 " + TYPE + " " + ARCH + ", "
				+ id(0x20) + " 2 " + TYPE + " unknown]", rows());
		assertEquals(5, dm.getNumberOfDevicesUsingType(TYPE));

		// refused: an id already provisioned, a malformed id, a malformed pack file
		try {
			// 0x0F..0x10 collides at 0x10. The unchanged count of 5 below shows 0x0F was not added
			// either.
			dm.provision(csv("DeviceRange", "RangeStart," + id(0x0F) + "\nRangeEnd," + id(0x10) + "\n"));
			fail("duplicate id accepted");
		} catch (RuntimeException e) {
			assertEquals("Device id '" + id(0x10) + "' already exists.", e.getMessage());
		}
		try {
			// XYZ is not hex.
			dm.provision(csv("DeviceRange", "RangeStart," + P + "XYZ\nRangeEnd," + id(0x40) + "\n"));
			fail("malformed id accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid device ID: " + P + "XYZ", e.getMessage());
		}
		try {
			// "Nothing" is not a known form, so the header is rejected.
			new DevicePackFile(new ByteArrayInputStream("x,Nothing,1\n".getBytes()));
			fail("malformed pack accepted");
		} catch (RuntimeException e) {
			assertEquals("Invalid Device Pack File format.", e.getMessage());
		}
		assertEquals(5, dm.getNumberOfDevicesUsingType(TYPE));
	}

	@Test
	public void statesAddressesFirmwareTypesAndDelete() throws Exception {
		APIDeviceIdentifier d = dev(0x30);
		DeviceSetInformation one = new DeviceSetInformation(new DeviceID(id(0x30)), 1);
		one.setType(TYPE);
		one.setArchitecture(ARCH);
		one.setRestricted(true);
		dm.provision(one);

		dm.enable(d);
		assertTrue(dm.isRegistered(d) && dm.isRestricted(d));
		dm.disable(d);
		dm.setLastKnownAddress(d, "10.1.2.3");
		dm.setHostName(d, "dev-" + DbFixture.RUN);
		// One row per target. The second write to target 1 replaces 100 with 101, giving [1:101,
		// 2:7].
		dm.setDeviceFirmware(d, 1, 100);
		dm.setDeviceFirmware(d, 2, 7);
		dm.setDeviceFirmware(d, 1, 101);
		assertEquals("[2 10.1.2.3 dev-" + DbFixture.RUN + "]", DbFixture.column(
				"SELECT status || ' ' || LKA || ' ' || hostName FROM ManagedDevice WHERE ID = ?", new Object[] {id(0x30)}).toString());
		assertEquals("[1:101, 2:7]", DbFixture.column("SELECT target || ':' || version FROM DeviceFirmware WHERE ID = ?"
				+ " ORDER BY target", new Object[] {id(0x30)}).toString());
		assertTrue(dm.deviceSupportsFirmwareDownload(d));

		assertTrue(dm.getDeviceTypeList().contains(TYPE) && dm.getDeviceArchitectureList().contains(ARCH));
		try {
			// Type names are compared without case.
			dm.addDeviceType(TYPE.toLowerCase());
			fail("duplicate type accepted");
		} catch (IllegalArgumentException e) {
		}
		try {
			// Devices of this run still use the type.
			dm.removeDeviceType(TYPE);
			fail("type in use removed");
		} catch (IllegalStateException e) {
		}

		dm.delete(d);
		assertFalse(dm.isDefined(d));
		// Deleting the device also removes its firmware rows. The summed count comes back as a
		// Long.
		assertEquals(Arrays.asList(new Object[] {new Long(0)}), DbFixture.column("SELECT (SELECT COUNT(*) FROM ManagedDevice"
				+ " WHERE ID = ?) + (SELECT COUNT(*) FROM DeviceFirmware WHERE ID = ?)", new Object[] {id(0x30), id(0x30)}));
		dm.addDeviceArchitecture("DbtNoArch" + DbFixture.RUN, false);
		dm.removeDeviceArchitecture("DbtNoArch" + DbFixture.RUN);
		assertFalse(dm.getDeviceArchitectureList().contains("DbtNoArch" + DbFixture.RUN));
	}

	static DevicePackFile csv(String form, String devices) throws Exception {
		// Header line with the form, then DeviceType and offeringName, then the form's device
		// lines.
		return new DevicePackFile(new ByteArrayInputStream(("x," + form + ",Version 1\nDeviceType," + TYPE
				+ "\nofferingName,Basic\n" + devices).getBytes()));
	}
}
