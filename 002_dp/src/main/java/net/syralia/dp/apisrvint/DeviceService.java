package net.syralia.dp.apisrvint;

import java.util.Map;

/**
 * Provides access to properties of a device
 */
public interface DeviceService {

    /**
     * Interface name
     */
    public static final String NAME = "DeviceService";

    /**
     * Obtain a property of a device
     * @param device The name of the device
     * @param property The name of the property
     * @return The property value, null if no such property
     */
    public String getProperty(String device, String property);

    /**
     * Obtain the properties of a device
     * @param device The name of the device
     * @param hidden true to include hidden properties, false otherwise
     * @return Map of properties keyed by the property name
     */
    public Map<String,String> getProperties(String device, boolean hidden);
}
