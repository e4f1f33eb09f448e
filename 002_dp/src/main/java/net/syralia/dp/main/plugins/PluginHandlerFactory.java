package net.syralia.dp.main.plugins;

import java.io.File;
import java.net.MalformedURLException;

import net.syralia.util.log.Log;

/**
 * Chooses the plug-in handler from system properties and falls back to directory scanning when the
 * chosen method cannot be set up.
 */
public class PluginHandlerFactory
{
  private static final String FILE_SEP = "file.separator";
  private static final String EMBRACE_HOME = "embrace.application.home";
  private static final String PLUGINS_DIR = "server.plugins.dir";
  private static final String PLUGIN_XML_FILE = "server.plugin.xmlfile";
  private static final String PLUGIN_JMX_FILE = "server.plugins.jmxfile";

  private static final String PLUGIN_METHOD = "server.plugin.loadmethod";

  private static final String PLUGIN_METHOD_DIR  = "directory";
  private static final String PLUGIN_METHOD_PROP = "prop";
  private static final String PLUGIN_METHOD_XML  = "xml";
  private static final String PLUGIN_METHOD_JMX  = "jmx";

  private static final String PLUGIN_METHOD_DEF = PLUGIN_METHOD_DIR;

  /**
   *  Instantiates a PluginHandler implementation class based on the
   *  server properties. Below is a description of the properties this
   *  class uses and their defaults if not set:
   *
   *  <ul>
   *  <li>server.plugin.loadmethod : A string specifying the plug-in
   *   handling method. Can be 'directory' (scan plug-in directory),
   *   'xml' (load from XML file), 'jmx' (load from an MLET file)
   *   or 'prop' (load from system properties).
   *   If it is missing, 'directory' is used.
   *   <li>server.plugin.xmlfile : The file name of the XML file used in
   *   'xml' plug-in handling.
   *   <li>server.plugins.jmxfile : The file name of the MLET file used in
   *   'jmx' plug-in handling.
   *  </ul>
   *
   *  @return an instance of the PluginHandler implementation the creation
   *   of which is triggered by the server propeties.
   */
  public static PluginHandler create()
  {
    // Method names are compared ignoring case. An unknown value falls through to the directory
    // handler, as the default does.
    String prop = System.getProperty(PLUGIN_METHOD, PLUGIN_METHOD_DEF);
    String file;
    File fileObj;

    if (PLUGIN_METHOD_JMX.equalsIgnoreCase(prop))
    {
      file = System.getProperty(PLUGIN_JMX_FILE);
      if (file != null)
      {
        fileObj = new File(getFilePath(file));
        // A jmx file that is set but missing still gives a JMX handler, with no URL. Then only the
        // scanner runs and nothing is deployed up front.
        if (!fileObj.exists())
          return new JmxPluginHandler();
        try
        {
          // A malformed URL drops out of the try block to the directory handler below, after
          // logging.
          return new JmxPluginHandler(fileObj.toURL());
        }
        catch (MalformedURLException e)
        {
          StringBuffer sb = new StringBuffer();
          sb.append("Error parsing MLET file '");
          sb.append(file);
          sb.append("' name to URL. Loading the plugins via " +
                    "directroy search.");
          Log.log(null, sb.toString(), 4, 1);
        }
      }
      else
        Log.log(null,
                "Property 'server.plugins.jmxfile' is not set." +
                " Loading the plugins via directroy search.",
                4, 1);

      return new DefaultPluginHandler();
    }
    else if (PLUGIN_METHOD_XML.equalsIgnoreCase(prop))
    {
      file = System.getProperty(PLUGIN_XML_FILE);
      if (file != null)
      {
        fileObj = new File(getFilePath(file));
        if (fileObj.exists())
          return new XMLPluginHandler(fileObj);
        else
        {
          StringBuffer sb = new StringBuffer();
          sb.append("XML file '");
          sb.append(file);
          sb.append("' does not exist.");
          sb.append(" Loading the plugins via directroy search.");
          Log.log(null, sb.toString(), 4, 1);
        }
      }
      else
        Log.log(null,
                "Property 'server.plugin.xmlfile' is not set." +
                " Loading the plugins via directroy search.",
                4, 1);
      return new DefaultPluginHandler();
    }
    else if (PLUGIN_METHOD_PROP.equalsIgnoreCase(prop))
      return new PropsPluginHandler();

    return new DefaultPluginHandler();
  }

  /**
   * With the home property set, the name resolves inside the plug-ins directory. Otherwise it is
   * used as given, relative to the working directory.
   */
  private static String getFilePath(String fileName)
  {
    String path;

    if (System.getProperty(EMBRACE_HOME) != null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(System.getProperty(EMBRACE_HOME));
      sb.append(System.getProperty(FILE_SEP));
      sb.append(System.getProperty(PLUGINS_DIR));
      sb.append(System.getProperty(FILE_SEP));
      sb.append(fileName);
      path = sb.toString();
    }
    else
      path = fileName;

    return path;
  }

}
