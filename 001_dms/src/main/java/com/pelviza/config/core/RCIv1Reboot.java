package com.pelviza.config.core;

/**
 * RCI reboot: the device restarts after its reply.
 */
public class RCIv1Reboot extends RciCommand {

	public RCIv1Reboot() {
		// Takes no parameters; the request is an empty reboot element.
		super("reboot", new KvpNode());
	}
}
