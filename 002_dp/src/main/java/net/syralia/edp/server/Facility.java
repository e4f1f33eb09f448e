package net.syralia.edp.server;

/**
 * A facility of an EDP device connection: one kind of traffic with the
 * device (RCI, message passing, PIO, serial ports, DDI, configuration,
 * loopback), looked up by name with EDPDeviceConnection.getFacility.
 */
public interface Facility {
}
