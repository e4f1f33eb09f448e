/*
 * Event passed to the dispatcher and the TS listeners. It carries the raw bytes of one data
 * message, which are set only on the data path. Signals, settings and break are read from the
 * connector's shared SerialInfo at call time, so they show the latest state and not a snapshot.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.TSBreak;
import net.syralia.dp.api.TSMessage;
import net.syralia.dp.api.TSSettings;
import net.syralia.dp.api.TSSignals;
import net.syralia.dp.apiint.SessionMessage;

public class SerialSessionMessage extends SessionMessage
    implements TSMessage
{

    private byte message[];
    private SerialConnector sc;
    private net.syralia.dp.edpapi.SerialConnector.SerialInfo info;

    public SerialSessionMessage(net.syralia.dp.edpapi.SerialConnector sc)
    {
        super(sc.getSession(), sc);
        this.sc = sc;
        info = sc.getSerialInfo();
    }

    public byte[] getMessage()
    {
        return message;
    }

    public TSSignals getSignals()
    {
        return info.getSignals();
    }

    public TSSettings getSettings()
    {
        return info.getSettings();
    }

    public void setMessage(byte message[])
    {
        this.message = message;
    }

    public TSBreak getBreak()
    {
        return info.getBreak();
    }
}
