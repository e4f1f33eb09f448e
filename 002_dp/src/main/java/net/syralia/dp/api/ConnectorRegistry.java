/*
 * Registry of connectors keyed by name, where a connector is registered either as a Class object
 * or by its class name.
 */
package net.syralia.dp.api;

import java.util.Iterator;

public interface ConnectorRegistry {

    String getConnector(String name);

    void register(String name, Class connectorClass);

    void register(String name, String connectorClassname);


    Iterator getConnectors();
}
