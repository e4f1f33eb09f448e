/*
 * A plugin web handler that saves request data under an id and loads a bean by id.
 */
package net.syralia.dp.webadmin;

import javax.servlet.http.HttpServletRequest;

public interface PluginAction {

    public void save(String id, HttpServletRequest request);

    public PluginBean load(String id);
    
    public String getPlugin();
    
}
