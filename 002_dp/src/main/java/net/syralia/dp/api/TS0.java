/*
 * Terminal-server connector for port 0, named by TSConnector.NAME[0], which is "connector_ts0".
 */
package net.syralia.dp.api;

public interface TS0 
    extends TSConnector {

    public static final String NAME = TSConnector.NAME[0];

}
