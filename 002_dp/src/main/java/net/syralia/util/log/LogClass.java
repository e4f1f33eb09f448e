package net.syralia.util.log;

import net.syralia.util.db.IdbObj;

/**
 * The name of a class that wrote log entries.
 */
public class LogClass implements IdbObj {

	private String name;

	/**
	 * Instances are returned by LogArchive.getClassNames for the stored entries.
	 */
	public LogClass(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
