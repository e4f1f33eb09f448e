package org.exist.storage.txn;

import java.util.List;

/** Stand-in of eXist 1.x: begins, commits and aborts transactions. */
public class TransactionManager {

	/** Called on abort with each collection path the transaction created, newest first. */
	public interface Undo {
		void remove(Object uri);
	}

	private final Undo undo;
	private long nextId = 1;

	public TransactionManager(Undo undo) {
		this.undo = undo;
	}

	public synchronized Txn beginTransaction() {
		return new Txn(nextId++);
	}

	public void commit(Txn txn) {
		txn.getCreated().clear();
	}

	public void abort(Txn txn) {
		List created = txn.getCreated();
		for (int i = created.size() - 1; i >= 0; i--)
			undo.remove(created.get(i));
		created.clear();
	}
}
