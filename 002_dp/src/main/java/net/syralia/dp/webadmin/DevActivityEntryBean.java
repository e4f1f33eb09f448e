/*
 * Display text for one device activity report row is built here. Each bean copies a ManagedDevice,
 * and the report supplies an odd flag, an online time in seconds and a connection count. Status
 * and online time are formatted through DevActivityReport.
 */
package net.syralia.dp.webadmin;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.syralia.dp.apisrvint.ManagedDevice;

/**
 * DevActivityEntryBean is a wrapper class that adds accessor methods
 * for formated output to a directly displayable page.
 */
public class DevActivityEntryBean extends ManagedDevice {

    protected boolean odd             = true;
    protected int     onlineSeconds   = 0;
    protected int     connections     = 0;

    public DevActivityEntryBean(ManagedDevice dev, boolean isOdd) {
        // The wrapped device is passed to ManagedDevice's constructor taking a device; the odd
        // flag is kept separately.
        super (dev);
        odd = isOdd;
    }
    public String getOdd() {
        // The flag is given as "y" or "n" rather than as a boolean.
        return ( odd ? "y" : "n");
    }
    public String getOnlineTimeDisp() {
        // Online seconds default to 0 until setOnlineSeconds is called.
        return ( DevActivityReport.dispDuration(onlineSeconds) );
    }

    public String getStatusDisp() {
        return ( DevActivityReport.dispStatus( this.getStatus() ));
    }

    public String getLastUsedDisp() {

        // A new SimpleDateFormat is made on each call, month first with a two-digit year and a
        // 12-hour clock with AM/PM.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yy, h:mm:ss a");
        // A null last-used date is shown as "n/a".
        String dispTime = "n/a";

        Date d = this.getLastUsed();
        if (d != null) {
            dispTime =
            dateTimeFormat .format(d);
        }
        return ( dispTime );
    }


    public int getConnections() {
        return ( this.connections);
    }

    public void setConnections(int conns) {
        this.connections = conns;
    }

    public void setOnlineSeconds(int seconds) {
        this.onlineSeconds = seconds;
    }
}
