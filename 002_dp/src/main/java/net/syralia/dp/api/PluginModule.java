/*
 * Plugin lifecycle hooks made up of start and a pluginsLoaded notification.
 */
package net.syralia.dp.api;

public interface PluginModule {

    public void start();

    public void pluginsLoaded();

}
