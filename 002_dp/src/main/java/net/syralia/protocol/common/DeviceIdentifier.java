package net.syralia.protocol.common;

/**
 * The identifier of a device as the protocols see it. Two identifiers name
 * the same device when their toString() forms match.
 */
public interface DeviceIdentifier extends Identifier {
}
