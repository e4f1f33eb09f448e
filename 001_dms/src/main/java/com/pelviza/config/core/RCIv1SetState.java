package com.pelviza.config.core;

/**
 * RCI set_state: sets the state fields given in their groups.
 */
public class RCIv1SetState extends RciCommand {

	public RCIv1SetState(KvpNode parameters) {
		// The tree is written as it stands, less what an XML filter leaves out.
		super("set_state", parameters);
	}
}
