/*
 * Configures log4j from an XML file and logs the attempt, logging any exception instead of
 * rethrowing it. The file path comes from a system property, falling back to a file in the working
 * directory.
 */
package net.syralia.dp.main.init;

import java.io.File;

import net.syralia.util.log.Log;

import org.apache.log4j.xml.DOMConfigurator;

public class Log4jInitializer {
    
    public static final String LOG4J_CONFIG_FILE = "log4j.xml";
    public static final String LOG4J_CONFIG_PROPERTY = "log4j.configuration";
    
    public void initialize() {
        // A failed configuration is only logged, so the caller's startup continues.
        try {
            Log.log(this, "Invoking Log4jInitializer...", 1, 576);
            new DOMConfigurator();
            DOMConfigurator.configure(getConfigFilePath());
        } catch(Exception e) {
            Log.log(this, "Initialization of log4j failed with exception: "+e.getMessage(), 
                    4, 64);
        }
    }
    
    private static String getConfigFilePath() {
        String sep = File.separator;
        String fallback = "."+sep+LOG4J_CONFIG_FILE;
        String propDir = System.getProperty("embrace.application.home", fallback);
        // An unset property returns the fallback itself. For example, "/opt/app" on Unix yields
        // "/opt/app/prop/log4j.xml".
        if(!fallback.equals(propDir))
            return propDir + sep + "prop" + sep + LOG4J_CONFIG_FILE;
        else
            return fallback;
    }
}
