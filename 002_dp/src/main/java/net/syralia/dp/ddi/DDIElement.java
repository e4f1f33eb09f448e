package net.syralia.dp.ddi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for visual DDI devices.
 */

public abstract class DDIElement {
  protected DeviceDI ddi;
  protected DDIEventListener listener;
  protected String text;

  protected DDIElement(DeviceDI ddi, String text) {
    this.ddi = ddi;
    this.text = text;
    this.listener = null;
  }

  /**
   * Set the text of an element.
   */

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Get the text associated with an element.
   */

  public String getText() {
    return text;
  }

  /**
   * Set the {@link DDIEventListener} associated with this element.
   */

  public void setEventListener(DDIEventListener listener) {
    this.listener = listener;
  }

  /**
   * Display the element on the DD port.
   * This call is asynchronous.
   * If a listener is associated with the newly displayed element,
   * an event is fired when the user has interacted with e.g. a Menu.
   *
   * @throws DDIException If a menu is currently being displayed.
   */

  public void display() throws DDIException {

    // An IOException from output() is only logged, so whatever was written before the failure is
    // still sent.
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    try {
      output(stream);
    } catch (IOException ex) {
      ddi.log(ex.toString());
    }

    ddi.getConnector().write(stream.toByteArray());
  }

  /**
   * Optionally cancel an active display.
   */

  public void cancel() {
  }

  //-----------------------------------------------------------------
  // The following methods are (potentially) accessibly by the element

  // Output element data to the stream.

  protected abstract void output(OutputStream stream)
      throws IOException;

  // Output a string to the stream
  // as specified by the DDI protocol specification.

  protected static void outputString(OutputStream stream, String str)
      throws IOException {

    // Uses the platform default charset, so the encoded length can exceed the character count.
    byte[] bytes = str.getBytes();
    int len = bytes.length;

    // The length must fit in one byte, so longer text is cut to 255 bytes, possibly in the middle
    // of a multibyte character.
    if (bytes.length > 255) len = 255;

    stream.write(DeviceDI.OP_STRING);
    stream.write(len);
    stream.write(bytes, 0, len);
  }

  // Process return values

  protected void receive(byte[] msg) {
    // Elements without a reply protocol ignore anything the device sends and only log its opcode.
    ddi.log("DDIElement: Message ignored: " + msg[0]);
  }
}
