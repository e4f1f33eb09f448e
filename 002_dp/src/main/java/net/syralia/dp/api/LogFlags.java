/*
 * Flags, severity and source for one log entry, with settable device and session identifiers.
 */
package net.syralia.dp.api;

public interface LogFlags {
    
    void setDID(String did);
    
    String did();

    void setSID(String sid);

    String sid();

    int flags();
    
    int severity();
    
    Object source();
}
