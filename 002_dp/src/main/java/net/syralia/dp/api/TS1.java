/*
 * Terminal-server connector for port 1, named by TSConnector.NAME[1], which is "connector_ts1".
 */
package net.syralia.dp.api;

public interface TS1
    extends TSConnector {

    public static final String NAME = TSConnector.NAME[1];

}
