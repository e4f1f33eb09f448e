package net.syralia.dp.appproto;

/**
 * Abstract base class for MessageMapper.
 *
 */
public abstract class MessageMapperAbstract implements MessageMapper {
    /**
     * Filled by subclasses with the bytes XMLHandler writes to the device after a mapping call
     * returns OK.
     */
    protected byte[] deviceMessage = null;
    /**
     * By default, there is one response.
     */
    protected int nbResponses = 1;
    /**
     * Default there is no http error.
     */
    protected int httpCode = 0;
    /**
     * Default there is no reason.
     */
    protected String reason = "";
    /**
     * Default there is no run code.
     */
    protected String runCode = "";
    /**
     * Default there are no details.
     */
    protected String details = "";
    /**
     * Default not finished.
     */
    protected boolean finished = false;
    
    /**
     * Getter for deviceMessage.
     *
     * @return byte[]	deviceMessage.
     */
    public byte[] getMPMessage() {
        return deviceMessage;
    }

    /**
     * Times out after 60 seconds.  May be over ridden in derived classes.
     * 
     * @return int	The number of milliseconds before timing out.
     */
    public int getTimeout() {
        // Fixed at 60000 ms; subclasses override this method to change it.
        return 60000;
    }

    /**
     * Default is to wait for one message.
     * Returns the number of responses to wait for.
     *
     * @return int	The number of responses to wait for.
     */
    public int getNbResponses() {
        return nbResponses;
    }

    /**
     * The default http response code on an error is 0.
     * Returns the HTTP response code for this message.
     *
     * @return int	The HTTP response code for this message.
     */
    public int getHttpCode() {
        return httpCode;
    }

    /**
     * By default there is no reason.  Will be over ridden by actual error.
     * 
     * @return String	Tye reason for the server error.
     */
    public String getReason() {
        return reason;
    }

    /**
     * By default there is no run code.  Will be over ridden by actual error.
     * 
     * @return String	The run code of the server error.
     */
    public String getRunCode() {
        return runCode;
    }

    /**
     * By default there are no details.  Will be over ridden by actual error.
     * 
     * @return String	The detailed description of the server error.
     */
    public String getDetails() {
        return details;
    }

    /**
     * True if we should close the connection, rather then looping
     * back for the next command.  (Clean exit). 
     *
     * @return boolean	True if we should close the connection.
     */
    public boolean closeConnection() {
        // XMLHandler checks this after every mapper call and ORs the results, so once any call
        // sets finished the session is closed at the end of the run.
        return finished;
    }
}
