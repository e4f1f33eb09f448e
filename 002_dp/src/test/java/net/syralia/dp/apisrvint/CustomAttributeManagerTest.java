package net.syralia.dp.apisrvint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.syralia.dp.api.srvint.Entity;
import net.syralia.util.db.DbFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Custom attributes through CustomAttributeManager and CustomEntityDB, on entities of this run
 * (tables <name>_device[_n] with sequences, rows in CustomAttr); locks expire after server.dbmgr.lockdur = 1 s.
 */
public class CustomAttributeManagerTest {

	/**
	 * Entity names carry the run id, so tables and CustomAttr rows of other runs are left alone.
	 */
	static final String NAME = "DbtA" + DbFixture.RUN;

	@BeforeClass
	public static void start() throws Exception {
		// A 1 s lock lets the last check of the test wait for an expiry.
		DbFixture.start(new String[] {"server.dbmgr.lockdur=1"});
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		String like = "dbt_" + DbFixture.RUN + "%";
		// In LIKE, "_" matches any one character, so "dbt_" covers the tables of both DbtA and
		// DbtU. DESC puts every TABLE before every SEQUENCE, so tables go before the sequences
		// they use.
		ArrayList drop = DbFixture.column("SELECT 'TABLE ' || tablename FROM pg_tables WHERE tablename LIKE ? UNION ALL"
				+ " SELECT 'SEQUENCE ' || sequencename FROM pg_sequences WHERE sequencename LIKE ? ORDER BY 1 DESC",
				new Object[] {like, like});
		for (int i = 0; i < drop.size(); i++)
			DbFixture.update("DROP " + drop.get(i), null);
		// "_" is again a one-character wildcard, so this matches both entities of this run.
		DbFixture.update("DELETE FROM CustomAttr WHERE ism LIKE ?", new Object[] {"%Dbt_" + DbFixture.RUN});
	}

	static Entity entity(final String name) {
		return new Entity() {
			public String getType() {
				return "Device";
			}
			public String getName() {
				return name;
			}
			public String getApplicationName() {
				return "test";
			}
		};
	}

	static String get(CustomAttributeManager cam, Entity e, String id) throws Exception {
		String xml = cam.getAttributesAsXMLString(e, id);
		// Drops the XML declaration, up to and including "?>".
		return xml.substring(xml.indexOf("?>") + 2);
	}

	@Test
	public void defineSetUpdateRemoveAndLockExpiry() throws Exception {
		CustomAttributeManager cam = new CustomAttributeManager();
		Entity e = entity(NAME);
		cam.defineAttributes(e, new String[] {"color", "size"}, new String[][] {{"phone"}, {"cname", "cmail"}},
				new String[] {"color"});
		assertTrue(cam.definedEntity(e));
		cam.setAttributesAsXMLString(e, "<entity><id>d1</id><color>red</color><size>10</size><phone>111</phone>"
				+ "<phone>222</phone><group><cname>Ann</cname><cmail>ann@x</cmail></group>"
				+ "<group><cname>Bob</cname><cmail>bob@x</cmail></group></entity>");
		cam.setAttributesAsXMLString(e, "<entity><id>d2</id><color>green</color></entity>");
		// Single values come first, then groups, then the multi-valued phone. d2 has no size and
		// still gets an empty <size/>.
		assertEquals("<result><entity><id>d1</id><color>red</color><size>10</size><group><cname>Ann</cname>"
				+ "<cmail>ann@x</cmail></group><group><cname>Bob</cname><cmail>bob@x</cmail></group><phone>111</phone>"
				+ "<phone>222</phone></entity></result>", get(cam, e, "d1"));

		// Setting only color keeps d1's size, groups and phones.
		cam.setAttributesAsXMLString(e, "<entity><id>d1</id><color>blue</color></entity>");
		cam.updateAttributesGroupAsXMLString(e, "d1", "cname", "Bob", "<group><cmail>bob@y</cmail></group>");
		cam.removeMultiValueAttribute(e, "d1", "phone", "111");
		assertEquals("<result><entity><id>d1</id><color>blue</color><size>10</size><group><cname>Ann</cname>"
				+ "<cmail>ann@x</cmail></group><group><cname>Bob</cname><cmail>bob@y</cmail></group><phone>222</phone>"
				+ "</entity></result>", get(cam, e, "d1"));

		cam.replaceAttributesAsXMLString(e, "d1", "cname",
				"<entity><id>d1</id><group><cname>Cy</cname><cmail>cy@x</cmail></group></entity>");
		cam.removeMultiValueAttributeAll(e, "d1", "phone");
		assertEquals("<result><entity><id>d1</id><color>blue</color><size>10</size><group><cname>Cy</cname>"
				+ "<cmail>cy@x</cmail></group></entity></result>", get(cam, e, "d1"));
		cam.removeAttributes(e, "d1");
		assertEquals("<result/>", get(cam, e, "d1"));
		assertEquals("<result><entity><id>d2</id><color>green</color><size/></entity></result>", get(cam, e, "d2"));

		// an undefined entity: the first look takes its lock, the second waits until it expires
		Entity u = entity("DbtU" + DbFixture.RUN);
		assertFalse(cam.definedEntity(u));
		long t0 = System.currentTimeMillis();
		assertFalse(cam.definedEntity(u));
		// The second look blocks on the 1 s lock. Half of that is the bound checked.
		assertTrue(System.currentTimeMillis() - t0 >= 500);
	}
}
