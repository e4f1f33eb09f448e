/*
 * Builds a RadiusClient from the configuration handed to it by RadiusClientManagerImpl.
 */
package net.syralia.dp.apisrvint;

public interface RadiusClientFactory
{
  RadiusClient create(RadiusClientConfiguration configuration);
}
