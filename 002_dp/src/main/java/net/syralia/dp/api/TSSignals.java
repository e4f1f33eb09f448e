package net.syralia.dp.api;

/*
 * TODO: define my event types, including a range for customer-developed
 * events.  The following is just a first guess.  This functionality could
 * be implemented as strings for system mapping to event types.
 */
public interface TSSignals {

    // Communications-specific events (DCE):
    public static final byte LOW         =  0x00;
    /**
     * Each line state is one of these byte codes, used as the argument to the set... methods.
     */
    public static final byte HIGH        =  0x01;
    public static final byte NO_CHANGE   =  0x20;
    public static final byte UNAVAILABLE =  0x10;
    public static final byte UNDEFINED   =  0x11;
    public static final byte ANY_CHANGE  =  0x40;
    public static final byte IGNORE_CHANGES = 0x41;


    /**
     * Takes one of the state constants above.
     */
    public void setCarrierDetect(final byte state);

    public byte getCarrierDetect();

    public void setDataTerminalReady(final byte state);

    public byte getDataTerminalReady();

    public void setDataSetReady(final byte state);

    public byte getDataSetReady();

    public void setRequestToSend(final byte state);

    public byte getRequestToSend();

    public void setClearToSend(final byte state);

    public byte getClearToSend();

    public void setRingIndicator(final byte state);

    public byte getRingIndicator();

}
