package net.syralia.dp.apisrvint;

/**
 * Provides access to a RadiusClient based on a configured RadiusClientFactory
 */
public interface RadiusClientManager
{
  /**
   * Registers a RadiusClientFactory with the manager.
   * @param name the name of the RadiusClientFactory.
   * @param factory the RadiusClientFactory to give out RadiusClient objects to manage.
   */
  void registerClientFactory(String name, RadiusClientFactory factory);

  /**
   * Unregister a RadiusClientFactory.
   * @param name the name of the RadiusClientFactory to unregister from the manager.
   */
  void unregisterClientFactory(String name);

  /**
   * @return a RadiusClient registered in the manager.  If there is more than one
   * RadiusClientFactory registered then this method will return the "default"
   * Radius Client on the system.
   */
  RadiusClient getRadiusClient();

  /**
   * @param name the name of the RadiusClientFactory to use.
   * @return a RadiusClient from the manager.  If the RadiusClientFactory <b>name</b>
   * does not exist in the manager then the default Radius Client is returned.
   */
  RadiusClient getRadiusClient(String name);
}
