package net.syralia.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.CMCUser;
import net.syralia.dp.db.CMCUserSQLObj;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.ManagedDeviceSQLObj;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL Table2 generates from the table classes' arrays, and key-set paging (DisplayListManager,
 * TableIterator) through ManagedDeviceSQLObj over devices of this run.
 */
public class Table2Test {

	static final String USER = "dbt" + DbFixture.RUN;
	/**
	 * Upper case, like the hex suffix the insert appends. With 105 devices the IDs run P001 to
	 * P069 (hex of 105), all inside the range P000 to PFFF.
	 */
	static final String P = "DBT-" + DbFixture.RUN.toUpperCase() + "-";
	/**
	 * 10 pages of 10 plus a last page of 5, so the last page starts at item 101.
	 */
	static final int DEVICES = 105;
	static ConfigDB db;

	@BeforeClass
	public static void start() throws Exception {
		DbFixture.start(new String[0]);
		db = new ConfigDB();
		// Inserted before the devices; the odd-numbered ones name this type.
		DbFixture.update("INSERT INTO DeviceType (name) VALUES (?)", new Object[] {P + "TYPE"});
		// restricted devices (status 2, 3): some never used, without host name or address
		DbFixture.update("INSERT INTO ManagedDevice (ID, deviceTypeName, application, status, lastUsed, deviceArchitecture,"
				+ " LKA, aicErrors, hostName, type) SELECT ? || lpad(upper(to_hex(g)), 3, '0'),"
				+ " CASE WHEN g % 2 = 0 THEN 'unknown' ELSE ? || 'TYPE' END, 'unknown', 2 + g % 2,"
				+ " CASE WHEN g % 4 = 0 THEN NULL ELSE TIMESTAMP '2020-01-01' + (g % 7) * INTERVAL '1 day' END, 'unknown',"
				+ " CASE WHEN g % 3 = 0 THEN '' ELSE '10.0.' || (g % 5) || '.1' END, 0,"
				+ " CASE WHEN g % 3 = 1 THEN '' ELSE 'host' || (g % 4) END, 0 FROM generate_series(1, " + DEVICES + ") g",
				new Object[] {P, P});
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		DbFixture.update("DELETE FROM ManagedDevice WHERE ID LIKE ?", new Object[] {P + "%"});
		DbFixture.update("DELETE FROM DeviceType WHERE name = ?", new Object[] {P + "TYPE"});
		DbFixture.update("DELETE FROM CMCUser WHERE userId = ?", new Object[] {USER});
	}

	@Test
	public void insertUpdateDeleteAndCountSQL() throws Exception {
		// the sequence gives the key; values are bound, not spliced in
		assertTrue(db.cmcUser.add(new CMCUser(USER, "O'Brien", "h1", "s1", new Date()), false));
		assertTrue(db.cmcUser.add(new CMCUser(USER, "O'Brien", "h2", "s2", new Date()), false));
		CMCUserSQLObj q = new CMCUserSQLObj();
		q.setUserId(USER);
		q.setSortKey(CMCUserSQLObj.SORT_ID);
		ArrayList l = db.cmcUser.getList(q);
		assertEquals(2, l.size());
		CMCUser a = (CMCUser) l.get(0);
		CMCUser b = (CMCUser) l.get(1);
		assertTrue(a.getID() != b.getID());
		assertEquals("O'Brien", a.getFullName());
		// the count leaves the ORDER BY out; get(key) binds the int key given as text
		assertEquals(2, db.cmcUser.getCount(q));
		assertEquals("h2", ((CMCUser) db.cmcUser.get("" + b.getID())).getBrowserHost());

		a.setHttpSessionId("s1b");
		assertTrue(db.cmcUser.update(a));
		// add with true on an existing row still returns true, and the count stays 2.
		assertTrue(db.cmcUser.add(a, true));
		assertEquals("s1b", ((CMCUser) db.cmcUser.get("" + a.getID())).getHttpSessionId());
		assertEquals(2, db.cmcUser.getCount(q));
		// Returns the number of rows deleted. Afterwards, delete and update of a removed row
		// return false.
		assertEquals(2, db.cmcUser.delete(l.iterator()));
		assertFalse(db.cmcUser.delete(a));
		assertFalse(db.cmcUser.update(a));
		assertEquals(0, db.cmcUser.getCount(q));
	}

	@Test
	public void keySetPagingOverEverySortKey() throws Exception {
		// Indexed by sort key, so the sort key constants must match these positions; index 0 is
		// unused.
		String[] order = {null, "ID", "lastUsed", "status", "deviceTypeName", "hostName", "LKA"};
		for (int key = ManagedDeviceSQLObj.SORT_ID; key <= ManagedDeviceSQLObj.LAST_SORT_KEY; key++) {
			// PostgreSQL sorts NULL last in ascending order by default. The 26 never-used devices
			// (every 4th) come first in the paging, so they are placed first here too.
			String nulls = key == ManagedDeviceSQLObj.SORT_LASTUSE ? " NULLS FIRST" : "";
			// The sort columns repeat values, so ID breaks ties as the paging must.
			ArrayList expected = DbFixture.column("SELECT ID FROM ManagedDevice WHERE ID LIKE ? ORDER BY " + order[key]
					+ nulls + ", ID", new Object[] {P + "%"});
			ManagedDeviceSQLObj q = new ManagedDeviceSQLObj();
			q.setDeviceIdRange(P + "000", P + "FFF");
			q.setSortKey(key);
			DisplayListManager dlm = new DisplayListManager(db.managedDevice, q);
			dlm.setPageSize(10);
			dlm.getItems();
			ArrayList seen = ids(dlm.getItemsArray());
			ArrayList page = null;
			// page keeps the page before each step, so it ends as the second-to-last page
			// (91-100). The limit of 20 stops the loop if nextLink never turns false.
			for (int i = 0; i < 20 && dlm.nextLink(); i++) {
				page = ids(dlm.getItemsArray());
				dlm.setForward(true);
				dlm.getItems();
				seen.addAll(ids(dlm.getItemsArray()));
			}
			assertEquals("sort key " + key, expected, seen);
			assertEquals(DEVICES, dlm.getTotal());
			// From is 1-based: the last page holds items 101 to 105.
			assertEquals(101, dlm.getFrom());
			// one page back
			dlm.setForward(false);
			dlm.getItems();
			assertEquals("sort key " + key, page, ids(dlm.getItemsArray()));
			assertEquals(91, dlm.getFrom());
			// back to the first page, past the never used devices too
			ArrayList back = new ArrayList(page);
			for (int i = 0; i < 20 && dlm.getFrom() > 1; i++) {
				dlm.setForward(false);
				dlm.getItems();
				back.addAll(0, ids(dlm.getItemsArray()));
			}
			// Nine steps back from 91 gather pages 1 to 10, the first 100 IDs.
			assertEquals("sort key " + key, expected.subList(0, 100), back);
		}
		// the device iterator reads blocks of 100
		ManagedDeviceSQLObj q = new ManagedDeviceSQLObj();
		q.setDeviceIdRange(P + "000", P + "FFF");
		ArrayList all = new ArrayList();
		// 105 rows need two blocks of 100, so the iterator must cross a block boundary in ID
		// order.
		for (TableIterator i = new TableIterator(db.managedDevice, q); i.hasNext();)
			all.add(((ManagedDevice) i.next()).getDeviceID());
		assertEquals(DbFixture.column("SELECT ID FROM ManagedDevice WHERE ID LIKE ? ORDER BY ID", new Object[] {P + "%"}), all);
	}

	static ArrayList ids(ArrayList devices) {
		ArrayList l = new ArrayList();
		for (int i = 0; i < devices.size(); i++)
			l.add(((ManagedDevice) devices.get(i)).getDeviceID());
		return l;
	}
}
