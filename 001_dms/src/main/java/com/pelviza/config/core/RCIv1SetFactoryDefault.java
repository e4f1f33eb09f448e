package com.pelviza.config.core;

/**
 * RCI set_factory_default: the device's settings go back to its factory defaults.
 */
public class RCIv1SetFactoryDefault extends RciCommand {

	public RCIv1SetFactoryDefault() {
		// Takes no parameters; the request is an empty set_factory_default element.
		super("set_factory_default", new KvpNode());
	}
}
