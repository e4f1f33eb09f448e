/*
 * A bean that PluginAction.load returns; it exposes a plugin string.
 */
package net.syralia.dp.webadmin;

public interface PluginBean {
 
    public String getPlugin();
    
}
