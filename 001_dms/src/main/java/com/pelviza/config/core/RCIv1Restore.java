package com.pelviza.config.core;

/**
 * Restore of the settings backup a SoftDevice keeps, sent to the device as a set_setting.
 */
public class RCIv1Restore extends RciCommand {

	public RCIv1Restore() {
		// Created with empty parameters; the request carries no groups.
		super("restore", new KvpNode());
	}
}
