/*
 * Serial-port settings for a TSConnector, holding speed, data bits, stop bits, parity and flow
 * control as plain ints, each with a getter and a setter; TSConnector.setSettings takes one and
 * TSMessage.getSettings returns one.
 */
package net.syralia.dp.api;

public interface TSSettings {

    // TODO: define symbolic values for the fields

    public void setSpeed(final int speed);

    public int getSpeed();

    public void setDataBits(final int dataBits);

    public int getDataBits();

    public void setStopBits(final int dataBits);

    public int getStopBits();

    public void setParity(final int dataBits);

    public int getParity();

    public void setFlowControl(final int dataBits);

    public int getFlowControl();
}
