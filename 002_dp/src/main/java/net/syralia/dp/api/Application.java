/*
 * Marker type for applications that adds nothing beyond the Extension contract.
 */
package net.syralia.dp.api;

public interface Application 
    extends Extension {

}
