package org.exist.storage;

import java.io.IOException;

import org.exist.collections.Collection;
import org.exist.security.Permission;
import org.exist.security.PermissionDeniedException;
import org.exist.security.User;
import org.exist.storage.txn.Txn;
import org.exist.xmldb.XmldbURI;

/** Stand-in of eXist 1.x: the database as one user sees it. */
public class DBBroker {

	private final BrokerPool pool;
	private final User user;

	DBBroker(BrokerPool pool, User user) {
		this.pool = pool;
		this.user = user;
	}

	public BrokerPool getBrokerPool() {
		return pool;
	}

	public User getUser() {
		return user;
	}

	/** The collection, or null if there is none at the path. */
	public Collection getCollection(XmldbURI uri) {
		return pool.find(uri);
	}

	/**
	 * lockMode is ignored and nothing is locked; eXist locks the collection in that mode until it
	 * is released.
	 */
	public Collection openCollection(XmldbURI uri, int lockMode) {
		return pool.find(uri);
	}

	/**
	 * Returns the collection at the path, creating it and the missing collections above it. A new
	 * collection belongs to the user and the user's primary group (mode 0755); the user must be
	 * allowed to write into the collection above it.
	 */
	public Collection getOrCreateCollection(Txn txn, XmldbURI uri) throws PermissionDeniedException, IOException {
		Collection col = pool.find(uri);
		if (col != null)
			return col;
		XmldbURI parentUri = uri.removeLastSegment();
		if (parentUri == null)
			throw new IOException("Collection " + uri + " is outside the root collection " + BrokerPool.ROOT);
		Collection parent = getOrCreateCollection(txn, parentUri);
		if (!parent.getPermissions().validate(user, Permission.WRITE))
			throw new PermissionDeniedException("User " + user.getName() + " may not write to collection " + parentUri);
		col = pool.add(uri, new Permission(user.getName(), user.getPrimaryGroup(), 0755));
		txn.created(uri);
		return col;
	}

	/** The collections of this stand-in are kept in memory; saving checks that it still exists. */
	public void saveCollection(Txn txn, Collection col) throws IOException {
		if (pool.find(col.getURI()) == null)
			throw new IOException("Collection " + col.getURI() + " was removed");
	}

	/** Removes the collection and all below it; the user must be allowed to write into its parent. */
	public void removeCollection(Txn txn, Collection col) throws PermissionDeniedException, IOException {
		Collection parent = pool.find(col.getParentURI());
		if (parent == null)
			throw new IOException("The root collection cannot be removed");
		if (!parent.getPermissions().validate(user, Permission.WRITE))
			throw new PermissionDeniedException("User " + user.getName() + " may not write to collection " + parent.getURI());
		pool.remove(col.getURI());
	}
}
