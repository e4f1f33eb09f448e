/*
 * Log entry with a code and text that can flatten itself into a list and expose nested entries by
 * level.
 */
package net.syralia.dp.api;

import java.util.List;

public interface Loggable {

    public void toCanonical(List list);
    
    public int getCode();
    
    public String getText();
    
    public Loggable getNested();
    
    public Loggable getNested(int level);
}
