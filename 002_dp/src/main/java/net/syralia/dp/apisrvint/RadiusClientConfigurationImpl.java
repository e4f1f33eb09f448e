/*
 * Plain mutable holder for the RADIUS client settings. Each setter stores its argument with no
 * range or null check, and each getter returns the stored value. A new instance has null strings
 * and zero numbers until RadiusClientConfigurationFactory fills it in.
 */
package net.syralia.dp.apisrvint;

public class RadiusClientConfigurationImpl implements RadiusClientConfiguration
{
   /**
    * Fields are protected, so subclasses can read and change them without going through the
    * setters.
    */
   protected String hostName;
   protected int authPort;
   protected int acctPort;
   protected String authProtocol;
   protected String globalSharedSecret;
   /**
    * The factory sets this to 10 and retries to 1 unless properties override them; this class
    * applies no unit.
    */
   protected int authTimeout;
   protected int authRetries;

   public RadiusClientConfigurationImpl()
   {
   }

   public int getAcctPort()
   {
      return acctPort;
   }

   public void setAcctPort(int acctPort)
   {
      this.acctPort = acctPort;
   }

   public int getAuthPort()
   {
      return authPort;
   }

   public void setAuthPort(int authPort)
   {
      this.authPort = authPort;
   }

   public String getAuthProtocol()
   {
      return authProtocol;
   }

   public void setAuthProtocol(String authProtocol)
   {
      this.authProtocol = authProtocol;
   }

   public int getAuthRetries()
   {
      return authRetries;
   }

   public void setAuthRetries(int authRetries)
   {
      this.authRetries = authRetries;
   }

   public int getAuthTimeout()
   {
      return authTimeout;
   }

   public void setAuthTimeout(int authTimeout)
   {
      this.authTimeout = authTimeout;
   }

   public String getGlobalSharedSecret()
   {
      return globalSharedSecret;
   }

   public void setGlobalSharedSecret(String globalSharedSecret)
   {
      this.globalSharedSecret = globalSharedSecret;
   }

   public String getHostName()
   {
      return hostName;
   }

   public void setHostName(String hostName)
   {
      this.hostName = hostName;
   }
}
