/*
 * Pairs a Session with a DeviceIdentifier and is the argument that Strategy.execute receives.
 */
package net.syralia.dp.api;

import net.syralia.protocol.common.DeviceIdentifier;

public interface Context {

    Session getSession();

    DeviceIdentifier getIdentifier();
}
