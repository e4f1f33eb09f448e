package com.pelviza.config.core;

/**
 * RCI query_state: the device's state, of the groups given or all of them.
 */
public class RCIv1QueryState extends RciCommand {

	public RCIv1QueryState() {
		// No groups are given, which asks for all of them.
		super("query_state", new KvpNode());
	}

	public RCIv1QueryState(KvpNode parameters) {
		// Each empty group in the parameters asks for that whole group.
		super("query_state", parameters);
	}
}
