package com.pelviza.config.core;

/**
 * RCI set_setting: sets the fields given in their groups.
 */
public class RCIv1SetSetting extends RciCommand {

	public RCIv1SetSetting(KvpNode parameters) {
		// The tree is written as it stands, less what an XML filter leaves out.
		super("set_setting", parameters);
	}
}
