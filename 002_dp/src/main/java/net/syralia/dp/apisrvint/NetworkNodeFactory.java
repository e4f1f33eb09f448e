package net.syralia.dp.apisrvint;

public interface NetworkNodeFactory
{
  // Define any modifier factories keys here so they don't conflict
  public final static String ZIGBEE_NODE = "ZigbeeNode";

  /**
   * keyName selects the node kind, for example ZIGBEE_NODE.
   */
  NetworkNode create(String keyName);
}
