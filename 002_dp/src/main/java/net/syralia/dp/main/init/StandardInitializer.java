package net.syralia.dp.main.init;

import net.syralia.appproto.Initializer;
import net.syralia.dp.apisrvint.LicenseManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

public class StandardInitializer {
    private StandardInitializer() {}

    public static void initialize() {
        Log.log(null, "Invoking StandardInitializer.", 1, 64);
        
        // Must be first.
        (new PropertyInitializer()).initialize();
        
        // Must run before initializing security to upgrade the database schema.
        (new DBUpgradeInitializer()).initialize();
        
        // Must run before any authProviders/Servers/FileOpService/Plugins
        (new Log4jInitializer()).initialize();

        // These run after Log4jInitializer so that their logging uses the loaded configuration.
        JmxInitializer.getInstance().initialize();
        SchedulerInitializer.getInstance().initialize();
        PerformanceInitializer.getInstance().initialize();
        LogInitializer.getInstance().initialize();

        (new SecurityInitializer()).initialize(DB.hasDatabase());

        // Setup the license manager.
        LicenseManager.getInstance();

        // Set the proper protocol plugin factory
        (new ProtocolPluginInitializer()).initialize();
        // Must follow ProtocolPluginInitializer so the plugin factory is already set.
        Initializer.init();
        
        // Setup default remote handlers.
        (new RemoteHandlerInitializer()).initialize();
        
        // Without a database the DB and admin setup are skipped, while everything above still
        // runs.
        if(DB.hasDatabase()) {
            (new DatabaseInitializer()).initialize();
            (new AdminInitializer()).initialize();
        }
    }
}
