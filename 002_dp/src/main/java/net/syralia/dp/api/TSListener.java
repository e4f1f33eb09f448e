package net.syralia.dp.api;

/**
 * Should be implemented by any class that
 * registers with a Terminal Server
 * to receive event callbacks
 */
public interface TSListener {

    /**
     * Called when data received from
     * the terminal server.
     */
    public void dataReceived(TSMessage data);

    /**
     * Called when the serial port signals have changed.
     */
    public void signalsChanged(TSMessage signals);

    /**
     * Called when
     * Serial Ram has returned
     * a reading of the serial port signals requested by requestSignals().
     */
    public void signalsReceived(TSMessage signals);

    /**
     * Called when the request
     * to write the serial port signal settings
     * specified by setSignals() completed.
     */
    public void signalsWriteComplete(TSMessage message);

    /**
     * Called when
     * Serial Ram has returned the serial port settings
     * requested by requestSettings().
     */
    public void settingsReceived(TSMessage signals);

    /**
     * Called when the request
     * to write the serial port settings
     * specified by setSettings() succeeded.
     */
    public void settingsWriteComplete(TSMessage message);

    /**
     * Called when a break was received.
     */
    public void breakReceived(TSMessage message);

    /**
     * Called when the request
     * to write the serial port settings
     * specified by setSettings() failed.
     */
    public void settingsWriteFailed(TSMessage message);
}
