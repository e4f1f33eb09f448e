package com.pelviza.config.core;

/**
 * Backup of a device's settings, which a SoftDevice keeps on the server.
 */
public class RCIv1Backup extends RciCommand {

	public RCIv1Backup() {
		// Created with empty parameters; the request carries no groups.
		super("backup", new KvpNode());
	}
}
