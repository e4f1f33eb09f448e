/*
 * Connector contract for exchanging raw byte messages: a command call with timeout, plain writes
 * and reads, plus compression and tracing switches.
 */
package net.syralia.dp.rci;

import java.io.IOException;

import net.syralia.dp.api.Connector;

public interface RCI extends Connector {
  public static final String NAME = "connector_rci";

  public byte[] doCommand(byte[] cmd, long timeout) throws IOException;
  public void write(byte[] data);
  public byte[] read();
  public byte[] read(long timeout) throws IOException;
  public void setCompressor(byte version);
  public boolean isTracing();
  public void setTracing(boolean t);


}
