package net.syralia.util.db;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.syralia.util.log.Log;

/**
 * Holds the persistent class definitions read from the table PersistentClasses and hands out
 * PersistencyManagerInt objects. A change of a definition is broadcast through the notifier, so
 * every cluster member reloads the definitions.
 */
public class PersistencyManagerFactory implements Notifiable
{
	public static final String NOTIFIER_ID = "net.syralia.util.db.PersistencyManagerFactory";

	private static PersistencyManagerFactory instance = null;

	/** Connection used to read the definitions. */
	private DB db;
	private Notifier notifier;
	/** class name -> PersistentClassInt */
	private HashMap byName = new HashMap();
	/** Integer classid -> PersistentClassInt */
	private HashMap byId = new HashMap();

	private PersistencyManagerFactory(DB db, Notifier notifier)
	{
		this.db = db;
		this.notifier = notifier;
	}

	/**
	 * Reads the class definitions from db and registers with the notifier.
	 */
	public static synchronized void initialize(DB db, Notifier notifier) throws SQLException
	{
		// The definitions are loaded before registering and before publishing the instance. If the
		// load fails, nothing is registered and the previous instance stays.
		PersistencyManagerFactory f = new PersistencyManagerFactory(db, notifier);
		f.load();
		notifier.register(f);
		instance = f;
	}

	public static PersistencyManagerFactory getInstance()
	{
		// Null until initialize has succeeded.
		return instance;
	}

	/**
	 * Returns a persistency manager working on the given connection.
	 */
	public PersistencyManagerInt getPM(DB db)
	{
		// Each call returns a new manager; all of them share this factory's definitions.
		return new PersistencyManagerInt(db, this);
	}

	public String getId()
	{
		return NOTIFIER_ID;
	}

	/**
	 * A definition changed somewhere in the cluster: reload them all.
	 */
	public void notify(Serializable arg)
	{
		try {
			load();
		}
		catch (SQLException e) {
			// If the reload fails, the definitions loaded earlier stay in use.
			Log.log(this, "Unable to reload the persistent class definitions: " + e.toString(), 8, 512);
		}
	}

	/**
	 * Tells all cluster members (this one included) that the definition of a class changed.
	 */
	void changed(String className)
	{
		// This member also receives the notification, and it reloads in notify.
		notifier.notifyAll(NOTIFIER_ID, className);
	}

	synchronized void load() throws SQLException
	{
		HashMap names = new HashMap();
		HashMap ids = new HashMap();
		ResultSet rs = db.executeQuery("SELECT rtype, classid, class, parent, version, tablename, elemType, properties "
			+ "FROM PersistentClasses ORDER BY classid, rtype, elemOrd");
		try {
			while (rs.next()) {
				Integer id = new Integer(rs.getInt(2));
				if (rs.getInt(1) == 1) {
					// For a class row, the properties column holds the class type.
					PersistentClassInt pci = new PersistentClassInt(null, null, null, rs.getInt(5), rs.getInt(8));
					pci.className = rs.getString(3);
					pci.classId = id.intValue();
					pci.parentId = rs.getInt(4);
					pci.tableName = rs.getString(6);
					names.put(pci.className, pci);
					ids.put(id, pci);
				}
				else {
					PersistentClassInt pci = (PersistentClassInt)ids.get(id);
					// An element row with no class row is skipped.
					if (pci != null) {
						PersistentElementInt pei = new PersistentElementInt(rs.getString(3), rs.getInt(8), null);
						pei.typeName = rs.getString(7);
						pci.getElements().add(pei);
					}
				}
			}
		}
		finally {
			// Closing the statement also closes its result set.
			rs.getStatement().close();
		}
		// The maps are filled first and then swapped in whole, so the synchronized getters never
		// see a half-loaded set.
		byName = names;
		byId = ids;
	}

	synchronized PersistentClassInt get(String className)
	{
		return (PersistentClassInt)byName.get(className);
	}

	synchronized PersistentClassInt get(int classId)
	{
		return (PersistentClassInt)byId.get(new Integer(classId));
	}

	/**
	 * Returns the classes whose parent is the given class.
	 */
	synchronized ArrayList getChildren(int classId)
	{
		ArrayList l = new ArrayList();
		for (Iterator it = byId.values().iterator(); it.hasNext();) {
			PersistentClassInt pci = (PersistentClassInt)it.next();
			if (pci.parentId == classId)
				l.add(pci);
		}
		return l;
	}
}
