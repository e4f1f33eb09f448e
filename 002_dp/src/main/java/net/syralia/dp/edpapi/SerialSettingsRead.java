/*
 * Adapts EDP serial Settings from the device to the SerialSettings type that listeners read.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.apicomp.serial.SerialSettings;
import net.syralia.edp.common.ts.Settings;

public class SerialSettingsRead extends SerialSettings
{

    public SerialSettingsRead(Settings settings)
    {
        setSettings(settings);
    }
}
