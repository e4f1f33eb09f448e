/*
 * Adapts EDP Signals from read replies, write replies or alerts to the SerialSignals type.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.apicomp.serial.SerialSignals;
import net.syralia.edp.common.ts.Signals;

public class SerialSignalsRead extends SerialSignals
{

    public SerialSignalsRead(Signals signals)
    {
        setSignals(signals);
    }
}
