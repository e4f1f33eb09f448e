package org.exist.storage.txn;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of eXist 1.x: a transaction; it notes the collections it created so that abort removes them. */
public class Txn {

	private final long id;
	private final List created = new ArrayList();

	Txn(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void created(Object uri) {
		created.add(uri);
	}

	List getCreated() {
		return created;
	}
}
