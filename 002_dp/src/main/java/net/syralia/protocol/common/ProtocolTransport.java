package net.syralia.protocol.common;

/**
 * The transport layer that carries a device connection.
 */
public interface ProtocolTransport {
}
