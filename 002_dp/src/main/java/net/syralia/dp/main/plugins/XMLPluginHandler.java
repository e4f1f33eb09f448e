/*
 * Reads an XML plugin file, starts the classes its plugin elements name, then maps each plugin's
 * path to its name in ServerInfo. start runs three steps in a fixed order. startPlugins parses the
 * file and passes every plugin element's code attribute to a PluginStarter. getAttributes parses
 * the file again and collects a Plugin for each "path" attribute. mapDestinations registers the
 * collected entries with ServerInfo. A parse failure or missing file is only logged, so the later
 * steps still run.
 */
package net.syralia.dp.main.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.util.log.Log;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLPluginHandler implements PluginHandler
{
	private File file;
	private List plugins;
	/**
	 * Becomes true only after PluginStarter.start returns; a parser exception or missing file
	 * leaves it false.
	 */
	private boolean done=false;


	public XMLPluginHandler(File file)
	{
		this.file = file;
		// Filled by getAttributes and read by mapDestinations, so it holds entries only after
		// start.
		plugins = new ArrayList();
	}


	public void start()
	{
		startPlugins();
		getAttributes();
		mapDestinations();
	}


	public boolean isDone()
	{
		return done;
	}


	private void startPlugins()
	{
		List classes = new ArrayList();

		try
		{
			String code, name;
			Parser p = new Parser();
			Document accDoc = p.parse(new FileInputStream(file));
			NodeList children =
				accDoc.getElementsByTagName("plugin");
			// Each plugin element adds its code in document order, and duplicates are kept.
			for (int i=0;i<children.getLength();i++)
			{
				Element child = (Element) children.item(i);
				code = child.getAttribute("code");
				name = child.getAttribute("name");
				classes.add(code);
			}

			PluginStarter xps = new PluginStarter(classes);
			xps.start();
			done = true;
		}
		catch (Parser.ParserException pe)
		{
			Log.log(this, "Parser exception: "+pe, 1, 1);
		}

		catch (FileNotFoundException fe)
		{
			Log.log(this, fe.toString(), 1, 1);
		}
	}


	private void getAttributes()
	{
		List attributes = new ArrayList();
		try
		{
			Parser p = new Parser();
			Document accDoc = p.parse(new FileInputStream(file));
			NodeList pluginNodes =
				accDoc.getElementsByTagName("plugin");
			for (int i=0;i<pluginNodes.getLength();i++)
			{
				Element child = (Element) pluginNodes.item(i);
				// Matches attribute elements at any depth under this plugin, not only direct
				// children.
				NodeList children =
					child.getElementsByTagName("attribute");
				for (int j=0;j<children.getLength();j++)
				{
					Element grandchild=(Element)children.item(j);
					// Only attributes named "path" count: a plugin with two of them yields two
					// entries, and a plugin with none yields nothing.
					if ("path".equals(grandchild.getAttribute("name")))
					{
						String name = 
							child.getAttribute("name");
						String path =
							grandchild.getAttribute("value");
						plugins.add(new Plugin(name, path));
					}
				}
			}
		}
		catch (Parser.ParserException pe)
		{
			Log.log(this, "Parser exception: "+pe, 1, 1);
		}

		catch (FileNotFoundException fe)
		{
			Log.log(this, fe.toString(), 1, 1);
		}
	}


	private void mapDestinations()	
	{
		Log.log(this, "XML plugins: "+plugins);
		ServerInfo si = ServerInfo.getInstance();

		Iterator i = plugins.iterator();
		while (i.hasNext())
		{
			XMLPluginHandler.Plugin plugin = (Plugin) i.next();
			// Path goes first and plugin name second, e.g. name "x" with value "/x" maps "/x" to
			// "x".
			si.addMappedApplication(plugin.path, plugin.name);
		}
	}


	class Plugin
	{
		public String name, path;

		public Plugin(String name, String path)
		{
			this.name = name;
			this.path = path;
		}

		public String toString()
		{
			return name+"@"+path;
		}
	}
}
