/*
 * Message variant that also carries an integer status code.
 */
package net.syralia.dp.api;

public interface CFGMessage 
    extends Message {
    
    public int getStatus();
}
