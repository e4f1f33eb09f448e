package net.syralia.dp.edpapi;

/**
 * An open connection to an edp device.
 */
public interface EDPConnection {

}
