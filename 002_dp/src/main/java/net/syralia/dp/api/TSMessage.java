/*
 * Terminal-server message that carries raw bytes, signal states or port settings.
 */
package net.syralia.dp.api;

public interface TSMessage 
    extends Message {

    public byte[] getMessage();

    public TSSignals getSignals();
    
    public TSSettings getSettings();
}
