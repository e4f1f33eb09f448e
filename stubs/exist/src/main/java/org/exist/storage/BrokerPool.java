package org.exist.storage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.exist.EXistException;
import org.exist.collections.Collection;
import org.exist.security.Permission;
import org.exist.security.SecurityManager;
import org.exist.security.User;
import org.exist.storage.txn.TransactionManager;
import org.exist.xmldb.XmldbURI;

/**
 * Stand-in of eXist 1.x: the database. This one keeps its collection tree in memory (it starts
 * empty with every JVM) under the root collection /db (owner admin, group dba, mode 0755).
 */
public class BrokerPool {

	public static final String ROOT = "/db";

	private static BrokerPool instance = new BrokerPool();

	private final SecurityManager securityManager = new SecurityManager();
	private final Map collections = new HashMap();
	private final TransactionManager transactionManager = new TransactionManager(new TransactionManager.Undo() {
		public void remove(Object uri) {
			BrokerPool.this.remove((XmldbURI) uri);
		}
	});

	private BrokerPool() {
		collections.put(XmldbURI.create(ROOT), new Collection(XmldbURI.create(ROOT),
				new Permission("admin", SecurityManager.DBA_GROUP, 0755)));
	}

	/** The in-memory database needs no configuration. */
	public static boolean isConfigured() {
		return true;
	}

	/**
	 * Never throws here; eXist throws when no database is configured.
	 */
	public static BrokerPool getInstance() throws EXistException {
		return instance;
	}

	public DBBroker get(User user) throws EXistException {
		if (user == null)
			throw new EXistException("No user given");
		return new DBBroker(this, user);
	}

	/**
	 * Does nothing here; eXist returns the broker to its pool.
	 */
	public void release(DBBroker broker) {
	}

	public SecurityManager getSecurityManager() {
		return securityManager;
	}

	public TransactionManager getTransactionManager() {
		return transactionManager;
	}

	synchronized Collection find(XmldbURI uri) {
		return uri == null ? null : (Collection) collections.get(uri);
	}

	synchronized Collection add(XmldbURI uri, Permission permission) {
		Collection col = new Collection(uri, permission);
		collections.put(uri, col);
		find(uri.removeLastSegment()).addChild(uri.lastSegment());
		return col;
	}

	synchronized void remove(XmldbURI uri) {
		String prefix = uri.toString() + "/";
		for (Iterator i = collections.keySet().iterator(); i.hasNext();) {
			XmldbURI path = (XmldbURI) i.next();
			if (path.equals(uri) || path.toString().startsWith(prefix))
				i.remove();
		}
		Collection parent = find(uri.removeLastSegment());
		if (parent != null)
			parent.removeChild(uri.lastSegment());
	}
}
