package net.syralia.dp.service;

import net.syralia.dp.api.ConnectionMapper;

/**
 * Create the application map.
 */

public class ServiceMappingPolicyFactory {
  /**
       * Create a ServiceMappingPolicy with its rules.
       *
       * @return The application map.
       */
  public static ConnectionMapper create () {
    // The policy starts with a single rule that maps the device from the destination.
    ServiceMappingPolicy smp = new ServiceMappingPolicy();
    MappingRule rule = new MapDeviceFromDestination (smp);
    smp.add(rule);
    return smp;
  }
}
