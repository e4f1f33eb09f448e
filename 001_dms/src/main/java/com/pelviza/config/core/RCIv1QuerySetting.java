package com.pelviza.config.core;

/**
 * RCI query_setting: the device's settings, of the groups given or all of them.
 */
public class RCIv1QuerySetting extends RciCommand {

	public RCIv1QuerySetting() {
		// No groups are given, which asks for all of them.
		super("query_setting", new KvpNode());
	}

	/**
	 * Each empty group in the parameters asks for that whole group.
	 */
	public RCIv1QuerySetting(KvpNode parameters) {
		super("query_setting", parameters);
	}
}
