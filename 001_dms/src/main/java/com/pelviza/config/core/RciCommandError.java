package com.pelviza.config.core;

import java.io.Serializable;

/**
 * An error of an RCI command: the element it belongs to ("" for the command), its id (the
 * device's error id, e.g. 303 device not available), where it arose (SERVER or DEVICE) and its
 * description.
 */
public class RciCommandError implements Serializable {

	/**
	 * Errors are kept in KvpNode trees, which are stored serialized, so this id stays fixed.
	 */
	static final long serialVersionUID = 1L;

	/** Raised by the server. */
	public static final int SERVER = 1;
	/** Reported by the device in its reply. */
	public static final int DEVICE = 2;

	private String element;
	private int id;
	private int source;
	private String description;

	public RciCommandError(String element, int id, int source, String description) {
		this.element = element;
		this.id = id;
		this.source = source;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	/**
	 * Element "contact", id 3, DEVICE and "bad" give "device error 3 at contact: bad". Any source
	 * other than DEVICE reads as server.
	 */
	public String toString() {
		return (source == DEVICE ? "device" : "server") + " error " + id
				+ (element.length() > 0 ? " at " + element : "") + ": " + description;
	}
}
