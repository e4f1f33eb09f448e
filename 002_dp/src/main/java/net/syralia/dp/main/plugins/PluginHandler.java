/*
 * Common contract for plug-in loaders: start begins loading, and isDone reports completion.
 */
package net.syralia.dp.main.plugins;

public interface PluginHandler
{
  public static final String BAD_FORMAT_MSG =
      "It does not conform to the standard plug-in module format and " +
      "will be ignored by the plug-in loader.";

  abstract public void start();

  abstract public boolean isDone();
}
