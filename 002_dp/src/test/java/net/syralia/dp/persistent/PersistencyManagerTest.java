package net.syralia.dp.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.db.DbFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Persisted beans through PersistencyManager: Gadget and its subclass SmartGadget in tables
 * PC<n>_..., their definitions in PersistentClasses; then the rules of the conditions and of
 * class versioning.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PersistencyManagerTest {

	/**
	 * One manager for all tests; each test builds on the rows the previous one left.
	 */
	static PersistencyManager pm;
	/**
	 * In epoch milliseconds; in a_, 1073000000000 lies between D1 and D2.
	 */
	static final Date D1 = new Date(1000000000000L), D2 = new Date(1100000000000L), D3 = new Date(1200000000000L);

	@BeforeClass
	public static void start() throws Exception {
		DbFixture.start(new String[0]);
		pm = new PersistencyManager();
		// Clears a definition left by an earlier run that failed before @AfterClass.
		removeClasses();
	}

	@AfterClass
	public static void removeClasses() throws Exception {
		// Checked first so it does nothing when a test failed before the class was defined.
		if (pm.isDefined(Gadget.class))
			pm.removePersistentClass(Gadget.class);
	}

	/**
	 * The elements both versions share; a_ adds serial for version 1, c_ adds color for version 2.
	 */
	static PersistentClassDescriptor gadget(int version) {
		PersistentClassDescriptor d = new PersistentClassDescriptor(Gadget.class, version);
		d.addElement("id", PersistentElementDescriptor.IDENTIFIER);
		d.addElement("name", PersistentElementDescriptor.INDEXED);
		d.addElement("weight", PersistentElementDescriptor.SIMPLE);
		d.addElement("price", PersistentElementDescriptor.SIMPLE);
		d.addElement("made", PersistentElementDescriptor.SIMPLE);
		return d;
	}

	static String ids(ArrayList l) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < l.size(); i++)
			sb.append(i == 0 ? "" : " ").append(((Gadget) l.get(i)).getId());
		return sb.toString();
	}

	static String query(QueryCondition c) throws SQLException {
		// Subclass instances are included; a last argument of 2 returns only two rows in b_.
		return ids(pm.getInstances(Gadget.class, true, c, 0));
	}

	@Test
	public void a_defineAddGetUpdateDeleteAndQuery() throws Exception {
		PersistentClassDescriptor d = gadget(1);
		d.addElement("serial", PersistentElementDescriptor.SIMPLE);
		assertTrue(pm.addPersistentClass(d));
		PersistentClassDescriptor sd = new PersistentClassDescriptor(SmartGadget.class, Gadget.class, 1);
		sd.addElement("os", PersistentElementDescriptor.SIMPLE);
		assertTrue(pm.addPersistentClass(sd));

		pm.addInstance(new Gadget("g1", "alpha", 10, 1.5, D1, 111L));
		pm.addInstance(new Gadget("g2", "beta", 20, 2.5, D2, 222L));
		pm.addInstance(new Gadget("g3", "gamma", 30, 3.5, D3, 333L));
		SmartGadget s = new SmartGadget();
		s.setId("g4");
		s.setName("delta");
		s.setWeight(40);
		s.setPrice(4.5);
		s.setMade(D3);
		s.setOs("linux");
		pm.addInstance(s);
		// color reads null because version 1 does not persist it.
		assertEquals("g2,beta,20,2.5,1100000000000,222,null", pm.getInstance(Gadget.class, "g2").toString());
		// serial is 0: it was never set on the SmartGadget.
		assertEquals("g4,delta,40,4.5,1200000000000,0,null", pm.getInstance(Gadget.class, false, "g4").toString());
		assertEquals("g4,delta,40,4.5,1200000000000,0,null,os=linux", pm.getInstance(Gadget.class, true, "g4").toString());

		Gadget g2 = (Gadget) pm.getInstance(Gadget.class, "g2");
		g2.setWeight(21);
		pm.updateInstance(g2);
		pm.deleteInstance(pm.getInstance(Gadget.class, "g3"));
		assertNull(pm.getInstance(Gadget.class, "g3"));
		// g3 is re-added after its delete, so the later queries see four rows again.
		pm.addInstance(new Gadget("g3", "gamma", 30, 3.5, D3, 333L));

		// weight > 15 matches g2 (21 after the update), g3 (30) and g4 (40).
		assertEquals("g2 g3 g4", query(new Gt("weight", 15)));
		// 21 ≤ weight < 40 keeps g2 and g3; g4 at 40 is excluded.
		assertEquals("g2 g3", query(new And(new Ge("weight", 21), new Lt("weight", 40))));
		// g1 by name, g2 by price 2.5 ≤ 2.5.
		assertEquals("g1 g2", query(new Or(new Eq("name", "alpha"), new Le("price", 2.5))));
		assertEquals("g3", query(new Not(new Ne("name", "gamma"))));
		assertEquals("g2 g3", query(new Ge("serial", 222L)));
		// Made after 1073000000000 keeps g2, g3 and g4; weight descending gives 40, 30, 21.
		assertEquals("g4 g3 g2", ids(pm.getInstances(Gadget.class, true, new Gt("made", new Date(1073000000000L)),
				new QueryOrder("weight", false), 0)));
		assertEquals(3, pm.getCount(Gadget.class, true, new Gt("weight", 15)));
		assertEquals("linux", ((SmartGadget) pm.getInstances(Gadget.class, false, new Eq("name", "delta"), 0).get(0)).getOs());
	}

	/**
	 * The nested condition reads alpha OR NOT(weight < 25 OR (weight > 35 AND name ≠ x)): g2 (21)
	 * and g4 (40) fall out, g3 (30) stays.
	 */
	@Test
	public void b_conditionRules() throws Exception {
		// nesting keeps its grouping; a null value compares with IS [NOT] NULL
		assertEquals("g1 g3", query(new Or(new Eq("name", "alpha"), new Not(new Or(new Lt("weight", 25),
				new And(new Gt("weight", 35), new Ne("name", "x")))))));
		// Operator 0 tests equality and 1 inequality; only g4 has serial 0.
		assertEquals("g4", query(new SimplePredicate("serial", 0, new Long(0))));
		// g5 has null name and made; it is deleted again so later tests see only g1 to g4.
		pm.addInstance(new Gadget("g5", null, 0, 0, null, 0));
		assertEquals("g5", query(new SimplePredicate("name", 0, null)));
		assertEquals("g1 g2 g3 g4", query(new SimplePredicate("name", 1, null)));
		pm.deleteInstance(pm.getInstance(Gadget.class, "g5"));
		// Ascending by name with a limit of 2: alpha and beta.
		assertEquals("g1 g2", ids(pm.getInstances(Gadget.class, new QueryOrder("name", true), 2)));
		try {
			query(new Eq("nope", "x"));
			fail("unknown element accepted");
		} catch (SQLException e) {
			assertEquals("Unknown persistent element in condition: nope", e.getMessage());
		}
		// a rolled back transaction leaves nothing
		pm.startTransaction();
		pm.addInstance(new Gadget("g9", "tx", 1, 1, D1, 9L));
		pm.rollbackTransaction();
		assertNull(pm.getInstance(Gadget.class, "g9"));
	}

	@Test
	public void c_classVersioning() throws Exception {
		// The same class at the same version is not added again.
		assertFalse(pm.addPersistentClass(gadget(1)));
		// version 2: serial dropped, color added with a default, existing rows take it
		PersistentClassDescriptor v2 = gadget(2);
		v2.addElement(new PersistentElementDescriptor("color", PersistentElementDescriptor.INDEXED, "grey"));
		pm.updatePersistentClass(v2);
		assertEquals(2, pm.getVersion(Gadget.class));
		// The five shared elements plus color give 6.
		assertEquals(6, pm.getPersClassDef(Gadget.class).getElements().size());
		// The dropped serial reads back 0; the existing row took the default grey.
		assertEquals("g1,alpha,10,1.5,1000000000000,0,grey", pm.getInstance(Gadget.class, "g1").toString());
		assertEquals("g1 g2 g3 g4", query(new Eq("color", "grey")));
		// The subclass rows survive the parent's version change.
		assertEquals("linux", ((SmartGadget) pm.getInstance(Gadget.class, true, "g4")).getOs());
		try {
			query(new Eq("serial", 111L));
			fail("dropped element still queried");
		} catch (SQLException e) {
		}

		// removing the class removes its subclass and their tables
		String table = (String) DbFixture.value("SELECT tablename FROM PersistentClasses WHERE rtype = 1 AND class = ?",
				new Object[] {Gadget.class.getName()});
		// The table name is read beforehand because its row goes with the class; pg_tables holds
		// it lowercased, as PostgreSQL folds unquoted names.
		pm.removePersistentClass(Gadget.class);
		assertFalse(pm.isDefined(Gadget.class) || pm.isDefined(SmartGadget.class));
		assertEquals(null, DbFixture.value("SELECT tablename FROM pg_tables WHERE tablename = ?",
				new Object[] {table.toLowerCase()}));
	}
}
