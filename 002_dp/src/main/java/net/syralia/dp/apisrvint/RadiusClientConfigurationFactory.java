/*
 * Builds a new RadiusClientConfigurationImpl from PropertiesManager values, using a built-in
 * default for any missing key. The static create method goes through a lazily made private
 * singleton. Each call reads the properties again, so a changed property shows up in the next
 * configuration built.
 */
package net.syralia.dp.apisrvint;

import net.syralia.util.PropertiesManager;
import net.syralia.util.security.EncryptPasswd;

public class RadiusClientConfigurationFactory
{
   private static RadiusClientConfigurationFactory instance = null;

   private RadiusClientConfigurationFactory()
   {
   }

   private static RadiusClientConfigurationFactory getInstance()
   {
      if (instance == null)
      {
         instance = new RadiusClientConfigurationFactory();
      }
      return instance;
   }


   public static RadiusClientConfiguration create()
   {
      return getInstance()._create();
   }

   private RadiusClientConfiguration _create()
   {
      PropertiesManager properties = PropertiesManager.getInstance();
      RadiusClientConfiguration configuration = new RadiusClientConfigurationImpl();

      configuration.setHostName(properties.getProperty("radius.host.name", "0.0.0.0"));
      // If a value is not a decimal integer, Integer.parseInt throws NumberFormatException and the
      // whole build fails; the same holds for the other numeric keys. The port defaults are the
      // standard RADIUS ports 1812 and 1813.
      configuration.setAuthPort(Integer.parseInt(properties.getProperty("radius.auth.port", String.valueOf(1812))));
      configuration.setAcctPort(Integer.parseInt(properties.getProperty("radius.acct.port", String.valueOf(1813))));
      configuration.setAuthProtocol(properties.getProperty("radius.auth.protocol", "CHAP"));
      // Only a non-empty value is passed to EncryptPasswd.decrypt; a missing key leaves an empty
      // secret and skips the call.
      String sharedSecret = properties.getProperty("radius.global.shared.secret", "");
      if(!sharedSecret.equals(""))
        sharedSecret = EncryptPasswd.decrypt(sharedSecret);
      configuration.setGlobalSharedSecret(sharedSecret);
      configuration.setAuthTimeout(Integer.parseInt(properties.getProperty("radius.auth.timeout", String.valueOf(10))));
      configuration.setAuthRetries(Integer.parseInt(properties.getProperty("radius.auth.retries", String.valueOf(1))));

      return configuration;
   }
}
