/*
 * Private I/O connector, looked up under NAME, that writes and reads boolean arrays, each paired
 * with a mask array.
 */
package net.syralia.dp.api;

public interface PIOC
    extends Connector {

    public static final String NAME = "connector_pioc"; 

    public void write(boolean[] data,
                      boolean[] mask);

    public PIOMessage read(boolean[] mask);
}
