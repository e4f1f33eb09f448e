/*
 * Reads every protocol-plugin element from server-config.xml and creates plugin objects by
 * reflection, then registers a DeviceProtocolJMXResource. For each element, the class is built
 * once per entry in its devicetype list, passing that type to a one-String constructor, and built
 * again with its no-argument constructor if the element marks a default. When no element marks a
 * default, the default.device.protocol property names the class instead. The created objects are
 * not kept here, and failures to build them are logged rather than thrown.
 */
package net.syralia.dp.main.init;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanException;

import net.syralia.dp.mgmnt.DeviceProtocolJMXResource;
import net.syralia.dp.mgmnt.JMXExceptionUtil;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;
import net.syralia.util.util.CollectionUtil;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads ProtocolPlugin definitions and registers the associated classes.
 */
public class ProtocolPluginInitializer {

	private static final String PROP_FILE = "server-config.xml";
	private static final String DEFAULT_PROTOCOL = "default.device.protocol";
	
	public void initialize() {
		log( "Loading and registering ProtocolPlugin classes." );
		loadPlugins();
		createDevProtoJMXResource();
	}
	
	/**
	 * Add the DeviceProtocolJMXResource to the system.
	 */
	private void createDevProtoJMXResource() {
		// The new resource is not stored here; an MBeanException is formatted by JMXExceptionUtil,
		// logged, and not rethrown.
		try {
			new DeviceProtocolJMXResource();
		} catch (MBeanException e) {
			Log.log( this,
					JMXExceptionUtil.getExceptionStr(e),
					1, 576 );

		}
	}

	/**
	 * Get a property from the embrace PropertiesManager.
	 */
	private String getProperty( String propName ) {
		return PropertiesManager.getInstance().getProperty( propName );
	}
	
	/**
	 * Load required ProtocolPlugin classes defined in the properties file.
	 */
	private void loadPlugins() {
		boolean hasDefault = false;
		String fileName = PROP_FILE;
        // Without an application home the name stays the bare "server-config.xml", resolved
        // against the working directory; with home "/opt/app" and separator "/" it becomes
        // "/opt/app/prop/server-config.xml".
        String appHome = getProperty( "embrace.application.home" );
        String sep = getProperty( "file.separator" );
        if( appHome != null )
            fileName = appHome + sep + "prop" + sep + fileName;		
		
		log( "Loading ProtocolPlugin definitions from " +
				fileName + "." );
		try {
			Parser parser = new Parser();
			Document d = parser.parse( new FileInputStream( fileName ) );
			// Matches protocol-plugin elements at any depth and visits them in document order.
			NodeList nl = d.getElementsByTagName( "protocol-plugin" );
			for( int i=0; i<nl.getLength(); i++ ) {
				Element e = (Element) nl.item( i );
				// getAttribute returns an empty string for an absent attribute, not null, so an
				// absent or empty attribute is treated as not set.
				String def = e.getAttribute( "default" );
				String type = e.getAttribute( "devicetype" );
				String name = e.getAttribute( "class" );
				// An element may carry both attributes, in which case its class is built once per
				// device type and once more as the default; several default elements each get
				// built.
				if( type != null && type.length() > 0 )
				    createFromDeviceTypeList( name, type );
				if( def != null && def.length() > 0 ) {
				    createDefault( name );
				    hasDefault = true;
				}
			}
		} catch( Parser.ParserException e1 ) {
		    log( "Parser exception: " + e1 );
		} catch( FileNotFoundException e1 ) {
		    // Appends the file name to the exception text.
		    log( e1.toString() + fileName );
		}
		
		// A parse failure or missing file leaves hasDefault false, so the property fallback still
		// runs.
		if( !hasDefault ) {
		    String def = getProperty( DEFAULT_PROTOCOL );
		    if( def != null ) {
    		    createDefault( def );
    		    log( "Set default device protocol by property value. " +
    		    	"The default protocol class is " + def + "." );
		    }
		    else {
	    		log( "No default device protocol specified." );
		    }
		}
	}

    /**
     * For a list such as "a,b", create is called with "a" and then "b"; the splitting is done by
     * CollectionUtil and the returned objects are dropped.
     */
    private void createFromDeviceTypeList( String className, String list ) {
	    Iterator i = createDeviceTypesList( list ).iterator();
	    while( i.hasNext() ) {
	        String type = (String) i.next();
	        create( className, type );
	    }
	}
	
	private void createDefault( String className ) {
		try {
		    // Needs an accessible no-argument constructor; any failure, including an unknown class
		    // name, is logged and skipped.
		    Class.forName( className ).newInstance();
		} catch( Exception e ) {
		    log( "Exception instantiating class: " +
				className + ": " + e.toString() );
		}
	}
	
	private List createDeviceTypesList( String prop ) {
	    List list = new ArrayList();
	    CollectionUtil.addCommaSeparatedList( list, prop );
	    return list;
	}
	
	/**
	 * Instantiate a class and invoke the constructor with the provided
	 * parameter value.
	 */
	private Object create( String className, String param ) {
		Class clazz;
		Constructor constructor;
		Object result = null;
		try {
		    clazz = Class.forName( className );
		    constructor = clazz.getConstructor( new Class[] { String.class } );
		    result = constructor.newInstance( new Object[] { param } );
		} catch( Exception e ) {
		    log( "Exception instantiating class: " +
				className + ": " + e.toString() );
		}
		return result;
	}
	
	/**
	 * Calls the Log.log() method.
	 */
	private void log( String msg ) {
		// Passes the same two numeric arguments as the MBeanException log in
		// createDevProtoJMXResource.
		Log.log( this, msg, 1, 576 );
	}
}
