package net.syralia.rm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.appproto.RemoteApplicationProtocol;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.main.ServerStarter;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.webadmin.extension.UIComponentRegistry;
import net.syralia.rm.facade.RelationshipManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The plug-in as the host loads it: its first start defines the custom attribute entities
 * (with their replication, this server being a replication publisher), a second start, through
 * the JMX form main.Plugin deployed from plugins/rm.mlet, leaves them, and the MBean's shutdown
 * takes the application off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {

	/**
	 * Sorted as entities() builds them: entities in name order, each with its attribute names in
	 * order, separated by one space.
	 */
	static final String[] ENTITIES = {
			"rm_accounts: ac_did ac_info ac_name ac_serv ac_un ac_upwd",
			"rm_device: d_on d_wd id",
			"rm_messages: id m_conn m_ndpe m_nme m_rdm m_updp",
			"rm_offering: id o_ftm o_name o_ro o_ron o_udm",
			"rm_service: id s_hn s_ipa s_name s_rr s_rsi s_rt",
			"rm_services: os_sn"};
	/**
	 * Built through name(), which turns the checked exception into an unchecked one so it can be
	 * used in a field initializer.
	 */
	static final ObjectName PLUGIN = name("Plugin:type=extension,name=RelationshipManager");

	/** Starts the host without plug-ins and removes what an earlier start of the plug-in installed. */
	@BeforeClass
	public static void startWithoutThePlugin() throws Exception {
		// Started without plug-ins, so the clean-up below runs while the relationship manager is
		// not installed. As replication publisher the later starts define replication too.
		RmHost.start(new String[] {"server.plugin.loadmethod=prop", "server.dbrep.publisher=true"});
		// Removes the attribute definitions and their lock rows, so a_ sees a first start.
		RmHost.sql("DELETE FROM CustomAttr WHERE ism IN ('RelMgr', '_LOCK_RelMgr')", new Object[0]);
		// '\_' makes the underscore literal; unescaped, LIKE would take it as any one character.
		List tables = RmHost.sql("SELECT tablename FROM pg_tables WHERE tablename LIKE 'relmgr\\_%'", new Object[0]);
		for (Iterator i = tables.iterator(); i.hasNext();)
			RmHost.sql("DROP TABLE " + ((List) i.next()).get(0), new Object[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Removes the offering b_ adds, by its lower-case id.
		RmHost.sql("DELETE FROM relmgr_rm_offering WHERE id = 'rmtkeep'", new Object[0]);
		RmHost.stop();
	}

	/**
	 * The methods run in name order and build on each other: b_ restarts from a_'s definitions,
	 * and c_ shuts down the plug-in b_ started.
	 */
	@Test
	public void a_firstStartDefinesTheEntitiesAndTheirReplication() throws Exception {
		restart(new String[] {"server.plugin.loadmethod=xml"});
		assertEquals(Arrays.asList(ENTITIES), entities());
		// accounts replicate to the target of their service
		List accounts = RmHost.sql("SELECT reptype FROM CustomAttr WHERE ism = 'RelMgr' AND entity = 'rm_accounts'", new Object[0]);
		// An empty result would pass the loop, so this checks only the rows that exist.
		for (Iterator i = accounts.iterator(); i.hasNext();)
			assertFalse("0".equals(((List) i.next()).get(0)));
		assertNotNull(RemoteApplicationProtocol.getInstance().getHandler("RelationshipManager", "get_device_info"));
		assertEquals("RelationshipManager", ServerInfo.getInstance().getConnectionMapper().mapConnection(new URL("http://127.0.0.1/")));
		assertTrue(contains(UIComponentRegistry.getItems(), "webadmin-config.xml"));
	}

	@Test
	public void b_secondStartThroughTheMLetLeavesThem() throws Exception {
		// Data added before the restart is used to show that the second start keeps it.
		new RelationshipManager().addOffering("RmtKeep");
		List before = RmHost.sql("SELECT entity, name, type, reptype FROM CustomAttr WHERE ism = 'RelMgr' ORDER BY 1, 2", new Object[0]);
		// The system properties of a_ stay set; only the load method is replaced and the mlet file
		// added.
		restart(new String[] {"server.plugin.loadmethod=jmx", "server.plugins.jmxfile=rm.mlet"});
		assertTrue(mbeans().isRegistered(PLUGIN));
		assertEquals(before, RmHost.sql("SELECT entity, name, type, reptype FROM CustomAttr WHERE ism = 'RelMgr' ORDER BY 1, 2", new Object[0]));
		assertTrue(new RelationshipManager().getAllOfferingNames().contains("RmtKeep"));
	}

	@Test
	public void c_shutdownThroughJmxTakesTheApplicationOff() throws Exception {
		// shutdown takes no parameters, hence null for both the arguments and the signature.
		mbeans().invoke(PLUGIN, "shutdown", null, null);
		assertNull(ServerInfo.getInstance().getExtension("RelationshipManager"));
		assertNull(ServerInfo.getInstance().getConnectionMapper().mapConnection(new URL("http://127.0.0.1/")));
		assertFalse(contains(UIComponentRegistry.getItems(), "webadmin-config.xml"));
	}

	/**
	 * Unlike RmHost.start it always waits for the install message, so it needs a load method that
	 * loads plug-ins.
	 */
	private static void restart(String[] settings) throws Exception {
		for (int i = 0; i < settings.length; i++)
			RmHost.set(settings[i].substring(0, settings[i].indexOf('=')), settings[i].substring(settings[i].indexOf('=') + 1));
		// Marked before the restart, so the message of the earlier start is not matched.
		int from = RmHost.mark();
		ServerStarter.getInstance().restart();
		RmHost.waitForLog("RelationshipManager: installed custom attributes.", from);
	}

	/** "entity: names" of the relationship manager's custom attributes. */
	private static List entities() throws Exception {
		// The map and sets sort both levels, so the result does not depend on row order. Example:
		// rows (rm_device, id) and (rm_device, d_on) give "rm_device: d_on id".
		Map entities = new TreeMap();
		List rows = RmHost.sql("SELECT entity, name FROM CustomAttr WHERE ism = 'RelMgr'", new Object[0]);
		for (Iterator i = rows.iterator(); i.hasNext();) {
			List row = (List) i.next();
			if (!entities.containsKey(row.get(0)))
				entities.put(row.get(0), new TreeSet());
			((TreeSet) entities.get(row.get(0))).add(row.get(1));
		}
		List result = new java.util.ArrayList();
		for (Iterator i = entities.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			StringBuffer s = new StringBuffer(e.getKey() + ":");
			for (Iterator n = ((TreeSet) e.getValue()).iterator(); n.hasNext();)
				s.append(' ').append(n.next());
			result.add(s.toString());
		}
		return result;
	}

	/**
	 * Uses up the iterator.
	 */
	private static boolean contains(Iterator items, Object item) {
		return new HashSet(toList(items)).contains(item);
	}

	private static List toList(Iterator i) {
		List l = new java.util.ArrayList();
		while (i.hasNext())
			l.add(i.next());
		return l;
	}

	private static MBeanServer mbeans() {
		return JmxAgent.getInstance().getServer();
	}

	private static ObjectName name(String name) {
		try {
			return new ObjectName(name);
		} catch (Exception e) {
			throw new IllegalArgumentException(name);
		}
	}
}
