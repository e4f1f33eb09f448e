package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciConnection;
import com.pelviza.config.util.SystemLog;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.syralia.dp.edpapi.EDP;
import net.syralia.dp.edpapi.EdpRCIConnection;
import net.syralia.util.PropertiesManager;

/**
 * RCI connection running over EDP.
 *
 */
public class RciEdpConnection implements RciConnection {
    
    private EDP edp;
    private EdpRCIConnection rciCon;
    /**
     * Default in milliseconds. It is used if the property is missing or cannot be parsed.
     */
    private long rciReplyTimeout = 45000;
    
    /**
     * Constructor.
     */
    public RciEdpConnection(String host, String pw) {
        edp = new EDP(host, pw, "connector_rci");
        try {
        	// The value is parsed as an int, so it must fit in an int even though the field is a
        	// long.
        	rciReplyTimeout = Integer.parseInt(PropertiesManager.getInstance().getProperty("rci.reply.timeout", "45000"));
        } catch (Exception e) {
            SystemLog.log("Invalid format of rci.reply.timeout property", e);
        }
    }

    /**
     * Sends the command and waits for the reply.
     * @param command
     */
    public void sendCommand(RciCommand command) throws Exception {
        try {

            // A new connection is opened for every command, and the field is overwritten each
            // time.
            rciCon = (EdpRCIConnection) edp.openConnection();
            rciCon.setTracing(false);
            rciCon.setTimeout(rciReplyTimeout);
            rciCon.setCompressor((byte)1);

            OutputStream rawOutputStream = rciCon.getOutputStream();
            DataOutputStream outputStream = new DataOutputStream(
                    rawOutputStream
            );

            command.writeToStream(outputStream);
            // Closing the stream flushes it, which sends the request; each further flush would
            // send another (empty) request. The request stream must be closed before the reply is
            // read, or the read may wait for more request data.
            outputStream.close();
            rawOutputStream.close();

            InputStream inputStream = rciCon.getInputStream();
            
            command.readResult(inputStream);
            
            inputStream.close();

        } catch (Exception e) {
            throw e;
        }

    }//end method sendCommand
    
    
    public URL getUrl() {
    	URL url = null;
    	try {
    		url = new URL("0.0.0.0");
    	} catch(Exception ex) {
    		//ignored; url stays null
    	}
    	return url;
    }
    
    //no-op; this connection has no URL to set
    public void setUrl(URL url) {
    	return;
    }
}
