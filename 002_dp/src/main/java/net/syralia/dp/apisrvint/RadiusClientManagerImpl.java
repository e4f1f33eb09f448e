/*
 * Hands out RadiusClient objects from a single registered RadiusClientFactory, or a stub client
 * when none is registered. The lazily created singleton uses a static map that holds at most one
 * factory under a fixed key. Registering therefore replaces any earlier factory, whatever name is
 * given.
 */
package net.syralia.dp.apisrvint;

import java.util.HashMap;

public class RadiusClientManagerImpl implements RadiusClientManager
{
  private static final String CLIENT_FACTORY_NAME = "RadiusClientFactory";
  private static RadiusClientManager instance = null;
  private static HashMap factories;

  private RadiusClientManagerImpl()
  {
    factories = new HashMap();
  }

  public static RadiusClientManager getInstance()
  {
    if (instance == null)
    {
      instance = new RadiusClientManagerImpl();
    }
    return instance;
  }

  // only a single factory is kept, regardless of the given name
  public void registerClientFactory(String name, RadiusClientFactory factory)
  {
    factories.put(CLIENT_FACTORY_NAME, factory);
  }

  /**
   * The name is ignored here too, so this drops the one stored factory even if it was registered
   * under a different name.
   */
  public void unregisterClientFactory(String name)
  {
    factories.remove(CLIENT_FACTORY_NAME);
  }

  public RadiusClient getRadiusClient()
  {
    RadiusClientFactory factory = (RadiusClientFactory) factories.get(CLIENT_FACTORY_NAME);
    if (factory != null)
    {
      // A new configuration is read from properties on every call, so each client gets the current
      // settings.
      RadiusClientConfiguration config = RadiusClientConfigurationFactory.create();
      return factory.create(config);
    }
    // This stub is returned when no factory is stored; it rejects every authentication and reports
    // error code -2.
    return new StubRadiusClient();
  }

  public RadiusClient getRadiusClient(String name)
  {
    // Ignores the name and gives the same result as the no-argument form.
    return getRadiusClient();
  }

  private class StubRadiusClient implements RadiusClient
  {
    public StubRadiusClient()
    {
    }

    public void setConfiguration(RadiusClientConfiguration configuration)
    {
    }

    /**
     * Returns a freshly built configuration each time, because setConfiguration keeps nothing.
     */
    public RadiusClientConfiguration getConfiguration()
    {
      return RadiusClientConfigurationFactory.create();
    }

    public boolean authenticate(String host, String name, String passwd)
    {
      return false;
    }

    public boolean authenticate(String name, String passwd)
    {
      return false;
    }

    /**
     * @return an array of one error only containing
     * the string "ERROR: No Radius Client is configured on your system".
     */
    public RadiusError[] getErrors()
    {
      RadiusErrorImpl[] errors = new RadiusErrorImpl[1];
      errors[0] = new RadiusErrorImpl("ERROR: No Radius Client is configured on your system", -2);
      return errors;
    }

    public String getErrorMsg()
    {
      return "ERROR: No Radius Client is configured on your system";
    }

    public int getErrorCode()
    {
      return -2;
    }
  }
}
