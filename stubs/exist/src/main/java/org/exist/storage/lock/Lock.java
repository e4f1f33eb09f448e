package org.exist.storage.lock;

/** Stand-in of eXist 1.x: lock modes. */
public interface Lock {

	int READ_LOCK = 0;
	int WRITE_LOCK = 1;
}
