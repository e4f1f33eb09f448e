package net.syralia.dp.main.plugins;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.util.log.Log;

/**
 * Finds plug-in jars in the plug-ins directory and hands the Startup class name of each one that
 * is on the classpath to a PluginStarter.
 */
public class DefaultPluginHandler implements PluginHandler
{
  private static final String FILE_SEP = "file.separator";
  private static final String EMBRACE_HOME = "embrace.application.home";
  public static final String PLUGINS_DIR = "server.plugins.dir";

  private static final String CLASS1 = ".main.Startup";
  private static final String CLASS2 = ".Startup";

  private PluginStarter starter;
  /**
   * Shared with the starter built in the constructor, so the names added in startPlugins are the
   * ones it later starts.
   */
  private List plugins = new ArrayList();

  private boolean done = false;

  public DefaultPluginHandler()
  {
    starter = new PluginStarter(plugins);
  }

  /**
   *  Starts the plug-in loading process.
   */
  public void start()
  {
    String jars[] = getJarList();
    // A null list means the home property is unset or the directory could not be listed, and then
    // nothing is started and done stays false.
    if (jars != null)
      startPlugins(jars);
  }

  /**
   *  Given an array of jar file names in the plug-in directory,
   *  this method constructs the Startup class names using the naming
   *  convention.
   *
   *  @param jars The jar files that are in the server.plugins.dir
   *              directory.
   */
  public void startPlugins(String[] jars)
  {
    String jar;
    String prePlugin;
    String className;
    int idx;

    // Create the list of plug-in Startup classes to load
    for (int i=0; i<jars.length; i++)
    {
      jar = jars[i];
      // Every name reaching here ends in ".jar" through the filter, so idx is never -1. For
      // "foo.jar" the prefix is "foo" and the first candidate is "foo.main.Startup".
      idx = jar.indexOf(".jar");
      prePlugin = jar.substring(0, idx);

      className = prePlugin + CLASS1;
      // The ".main.Startup" form is tried before ".Startup", so a jar providing both starts only
      // the first.
      if (hasClass(className))
        plugins.add(className);
      else
      {
        className = prePlugin + CLASS2;
        if (hasClass(className))
          plugins.add(className);
        else
        {
          StringBuffer sb = new StringBuffer();
          sb.append("The jar file '");
          sb.append(jar);
          sb.append("' does not have a '");
          sb.append(prePlugin);
          sb.append(CLASS1);
          sb.append("' class or a '");
          sb.append(prePlugin);
          sb.append(CLASS2);
          sb.append("' class, or it is not in the system ");
          sb.append("classpath. ");
          sb.append(BAD_FORMAT_MSG);
          Log.log(this, sb.toString(), 4, 576);
        }
      }
    }

    // Log the plug-ins that were found
    StringBuffer sb = new StringBuffer();
    sb.append("Loading plug-ins found in the '");
    sb.append(getDirectory());
    sb.append("' directory that conform to the plug-in Startup class ");
    sb.append("naming convention and are listed in the system ");
    sb.append("classpath. These plug-ins are:\n");

    Iterator it = plugins.iterator();
    String plugin;

    while (it.hasNext())
    {
      plugin = (String)it.next();
      sb.append(" - ");
      sb.append(plugin);

      if (it.hasNext())
        sb.append("\n");
    }

    Log.log(this, sb.toString(), 2, 576);

    // Start the plug-ins.
    starter.start();

    done = true;
  }


  public boolean isDone()
  {
    return done;
  }

  /**
   *  @return true if the class name is visible in the system classpath.
   */
  private boolean hasClass(String className)
  {
    try
    {
      // Class.forName also initializes the class, so static initializers of candidate classes run
      // here, before the starter creates them.
      Class clazz = Class.forName(className);
      if (clazz != null)
        return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   *  Gets the list of jar files that are in the plug-ins directory
   *  (server.plugins.dir property).
   */
  private String[] getJarList()
  {
    String jars[] = null;

    File file = getDirectory();
    if (file != null)
      jars = file.list(new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          return name.endsWith(".jar");
        }
      } );

    return jars;
  }


  /**
   *  @return the plugin directory as a File object.
   */
  private File getDirectory()
  {
    String dirName = null;

    // The path is built only when the home property is set, in the form home/pluginsDir/. An unset
    // plug-ins property appears as the text "null".
    if (System.getProperty(EMBRACE_HOME) != null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(System.getProperty(EMBRACE_HOME));
      sb.append(System.getProperty(FILE_SEP));
      sb.append(System.getProperty(PLUGINS_DIR));
      sb.append(System.getProperty(FILE_SEP));
      dirName = sb.toString();
    }
    return (dirName != null ? new File(dirName) : null);
  }
}
