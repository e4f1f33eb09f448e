package org.exist.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.exist.security.Permission;
import org.exist.xmldb.XmldbURI;

/** Stand-in of eXist 1.x: a collection, with its permissions and the names of its sub-collections. */
public class Collection {

	private final XmldbURI uri;
	private Permission permissions;
	private final TreeSet children = new TreeSet();

	public Collection(XmldbURI uri, Permission permissions) {
		this.uri = uri;
		this.permissions = permissions;
	}

	public XmldbURI getURI() {
		return uri;
	}

	public XmldbURI getParentURI() {
		return uri.removeLastSegment();
	}

	public Permission getPermissions() {
		return permissions;
	}

	public void setPermissions(Permission permissions) {
		this.permissions = permissions;
	}

	/** The names (XmldbURI of one segment) of the sub-collections. */
	public synchronized Iterator collectionIterator() {
		List names = new ArrayList();
		for (Iterator i = children.iterator(); i.hasNext();)
			names.add(XmldbURI.create((String) i.next()));
		return names.iterator();
	}

	public synchronized void addChild(String name) {
		children.add(name);
	}

	public synchronized void removeChild(String name) {
		children.remove(name);
	}

	/** Locks are not kept in this stand-in. */
	public void release(int lockMode) {
	}
}
