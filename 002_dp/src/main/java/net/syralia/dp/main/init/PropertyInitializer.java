package net.syralia.dp.main.init;

import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.db.DbUnavailableException;
import net.syralia.util.log.Log;

/*
 * Initializes the application properties by loading the property files into
 * the embrace PropertiesManager.
 */
public class PropertyInitializer {
		
	//files
	private static final String SERVER_PROPERTIES = "server.properties";
	private static final String SERVER_INCLUDE    = "server.include.file";
	private static final String RELEASE_PROPERTIES = "release.properties";
	public  static final String SERVER_XML_PROPERTIES = "server-config.xml";
	
	//release.properties stuff
	private static final String PRODUCT_NAME = "release.product.name";
	private static final String PRODUCT_NAME_DEF = "Digi Connectware Server";
	private static final String PRODUCT_CODE = "release.product.code";
	private static final String PRODUCT_CODE_DEF = "unknown";
	private static final String PRODUCT_VERSION = "release.product.version";
	private static final String PRODUCT_VERSION_DEF = "unknown";
	
	/**
	 * Loads the properties, checking the database (if one exists)
	 * along the way.
	 */
	public void initialize() {
		Log.log(this, "Invoking PropertyInitializer.");
		loadProperties();
	}

	/**
	 * Load the properties files into the embrace PropertiesManager.
	 */
	private void loadProperties() {
		try {
			// Files load in this order so a key in a later file can replace the same key from an
			// earlier one, with the include file named by a system property applied last of the
			// three.
			PropertiesManager.getInstance().loadProperties(SERVER_PROPERTIES);
			PropertiesManager.getInstance().loadProperties(RELEASE_PROPERTIES);
			String includeFile = System.getProperty(SERVER_INCLUDE);
			if (includeFile != null) {
				PropertiesManager.getInstance().loadProperties(includeFile);
			}
			//set DB
			if( DB.hasDatabase() ) {
				if (new DB().ok()) {
					PropertiesManager.getInstance().setDB();
				}
				else {
					// An unreachable database stops startup here; the catch below rethrows this
					// exception so it is not swallowed with the others.
					throw new DbUnavailableException( "PropertyInitializer: The DB is not accessible" );
				}
			}
			PropertiesManager.getInstance().loadProperties(SERVER_XML_PROPERTIES);
			
			//Force the UnifiedLoaderRepository3 loader repository class if it is not already set
			String loaderRepositoryClass = PropertiesManager.getInstance().getProperty( "jbossmx.loader.repository.class" );
			// Any other value, or none, is replaced, so this loader repository class is always the
			// one set after initialization.
			if ( loaderRepositoryClass == null || !loaderRepositoryClass.equals( "org.jboss.mx.loading.UnifiedLoaderRepository3" ) )
				PropertiesManager.getInstance().setProperty( "jbossmx.loader.repository.class", "org.jboss.mx.loading.UnifiedLoaderRepository3" );

		}
		catch( DbUnavailableException e ) {
			throw e;
		}
		catch( Exception e ) {
			Log.log(this, e.toString(), 8, 64);
		}
	}
	
	/**
	 * Get the product name from the System properties. If not found
	 * default it to "Digi Connectware Server".
	 */
	public static String getProductName () {
		// Reads JVM system properties, not the PropertiesManager, so this falls back to the
		// default unless release.product.name is set as a system property.
		return System.getProperty( PRODUCT_NAME, PRODUCT_NAME_DEF );
	}
	
	/**
	 * Get the product code from the System properties. If not found
	 * default it to "unknown". 
	 */
	public static String getProductCode () {
		return System.getProperty( PRODUCT_CODE, PRODUCT_CODE_DEF );
	}

	/**
	 * Get the product version from the System properties. If not found
	 * default it to "unknown". 
	 */
	public static String getProductVersion () {
		return System.getProperty( PRODUCT_VERSION, PRODUCT_VERSION_DEF );
	}
}
