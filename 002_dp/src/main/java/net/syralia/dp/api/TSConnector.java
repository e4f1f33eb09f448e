package net.syralia.dp.api;

public interface TSConnector
    extends Connector {

    /**
     * Port names are BASE_NAME plus a digit, so index 3 gives "connector_ts3". Only indexes 0 to 9
     * exist.
     */
    public static final String BASE_NAME = "connector_ts";

    public static final String[] NAME = {
        BASE_NAME + "0",
        BASE_NAME + "1",
        BASE_NAME + "2",
        BASE_NAME + "3",
        BASE_NAME + "4",
        BASE_NAME + "5",
        BASE_NAME + "6",
        BASE_NAME + "7",
        BASE_NAME + "8",
        BASE_NAME + "9"
    };

    /**
     * Turn on receive mode.
     * Do this when you want the connector to dispatch messages rather
     * than receive them on an "as needed" basis
     */
    public void enableReceivedMessageNotification();


    /**
     * Turn off receive message notification.
     * Do this when you want to stop receiving messages
     */
    public void disableReceivedMessageNotification();


    /**
     * Read raw data from device.
     *
     * When this method is called it will block until data is available.
     *
     * @return
     *     a byte array read from the device.
     */
    public byte[] read();


    /**
     * Read raw data from the device.
     *
     * When this method is called it will block until data is available.
     *  If no data is available after <i>timeoutMsecs</i> milliseconds
     *  then the read is aborted.
     *
     * @param timeoutMsecs
     *     maximum number of milliseconds allowed
     * @return
     *     a byte array read from the device.
     */
    public byte[] read(long timeoutMsecs);

    /**
     * Write raw data to device.
     *
     * @param data
     *     raw data to write to device.
     */
    public void write(byte[] data);

    /**
     * Request serial port settings.
     *
     * The settingsReceived() handler will be called
     * on success.
     */
    public void requestSettings();

    /**
     * Set the settings.
     * The settingsWriteComplete() or settingsWriteFailed()
     * handlers will be called on success or failure.
     *
     * @param settings
     *     struct or object containing settings values
     */
    public void setSettings(TSSettings settings);


    /**
     * Asks for the current line signals; the result arrives through TSListener.signalsReceived.
     */
    public void requestSignals();


    /**
     * The result arrives through TSListener.signalsWriteComplete.
     */
    public void setSignals(TSSignals signals);


    /**
     * level uses the TSBreak constants, with true for SPACE and false for MARK.
     */
    public void sendBreak(final boolean level,
                          final byte multiplier);


    /**
     * Sets which signal changes should raise TSListener.signalsChanged.
     */
    public void setSignalsAlertMask(final TSSignals signalAlertSet);

    /**
     * Adds the TSLister trs to receive
     * dataReceived callback methods.
     *
     * @param trs
     *     TS Listener to receive callbacks
     */
    public void addListener(final TSListener trs);

    /**
     * Removes the specified listener.
     *
     * @param trs
     *     TS Listener to stop receiving messages
     */
    public void removeListener(final TSListener trs);

    /**
     * Reports whether tracing is on; setTracing switches it.
     */
    public boolean isTracing();

    public void setTracing(final boolean enabled);

}
